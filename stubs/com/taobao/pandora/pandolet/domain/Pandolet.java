/* Stand-in for the pandolet container's Pandolet type, which is not served to this project. */
package com.taobao.pandora.pandolet.domain;

public interface Pandolet {

    PandoletResponse execute(PandoletRequest request);
}
