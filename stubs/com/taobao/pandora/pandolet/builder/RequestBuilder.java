/* Stand-in for the pandolet container's RequestBuilder, which is not served to this project. */
package com.taobao.pandora.pandolet.builder;

import com.taobao.pandora.pandolet.domain.PandoletRequest;

import java.util.HashMap;
import java.util.Map;

public class RequestBuilder {
    private String                      method;
    private String                      name;
    private final Map<String, String[]> arguments = new HashMap<String, String[]>();

    public RequestBuilder call(String method) {
        this.method = method;
        return this;
    }

    public RequestBuilder name(String name) {
        this.name = name;
        return this;
    }

    public RequestBuilder stringValue(String[] values) {
        arguments.put(name, values);
        return this;
    }

    public PandoletRequest build() {
        return new PandoletRequest(method, new HashMap<String, String[]>(arguments));
    }
}
