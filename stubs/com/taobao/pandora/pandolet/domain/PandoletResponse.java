/* Stand-in for the pandolet container's PandoletResponse, which is not served to this project. */
package com.taobao.pandora.pandolet.domain;

import java.util.Map;

public class PandoletResponse {
    private final int                 status;
    private final String              message;
    private final Map<String, Object> entities;

    public PandoletResponse(int status, String message, Map<String, Object> entities) {
        this.status = status;
        this.message = message;
        this.entities = entities;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getResponseEntities() {
        return entities;
    }

    public Object getResponseEntity(String name) {
        return entities.get(name);
    }
}
