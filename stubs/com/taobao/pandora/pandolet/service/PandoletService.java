/* Stand-in for the pandolet container's PandoletService, which is not served to this project. */
package com.taobao.pandora.pandolet.service;

import com.taobao.pandora.pandolet.builder.RequestBuilder;
import com.taobao.pandora.pandolet.builder.ResponseBuilder;
import com.taobao.pandora.pandolet.domain.Pandolet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PandoletService {
    private final Map<String, Pandolet> pandolets = new ConcurrentHashMap<String, Pandolet>();

    public void register(String group, String name, Pandolet pandolet) {
        pandolets.put(group + "/" + name, pandolet);
    }

    public Pandolet findPandolet(String group, String name) {
        return pandolets.get(group + "/" + name);
    }

    public RequestBuilder createRequestBuilder() {
        return new RequestBuilder();
    }

    public ResponseBuilder createResponseBuilder() {
        return new ResponseBuilder();
    }
}
