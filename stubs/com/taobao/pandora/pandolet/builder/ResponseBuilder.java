/* Stand-in for the pandolet container's response builder, which is not served to this project. */
package com.taobao.pandora.pandolet.builder;

import com.taobao.pandora.pandolet.domain.PandoletResponse;

import java.util.LinkedHashMap;
import java.util.Map;

public class ResponseBuilder {
    private int                       status;
    private String                    message;
    private final Map<String, Object> entities = new LinkedHashMap<String, Object>();

    public ResponseBuilder status(int status) {
        this.status = status;
        return this;
    }

    public ResponseBuilder status(String message) {
        this.message = message;
        return this;
    }

    public ResponseBuilder entity(String name, Object value) {
        entities.put(name, value);
        return this;
    }

    public PandoletResponse build() {
        return new PandoletResponse(status, message, new LinkedHashMap<String, Object>(entities));
    }
}
