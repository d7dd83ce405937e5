/* Stand-in for the pandolet container's PandoletRequest, which is not served to this project. */
package com.taobao.pandora.pandolet.domain;

import java.util.Map;

public class PandoletRequest {
    private final String                method;
    private final Map<String, String[]> arguments;

    public PandoletRequest(String method, Map<String, String[]> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public String getMethod() {
        return method;
    }

    public String getArgument(String name) {
        String[] values = arguments.get(name);
        return values == null || values.length == 0 ? null : values[0];
    }
}
