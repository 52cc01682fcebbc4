// Part of the plain stand-in of the ad SDK (not served).
package com.obraren.sceneadsdk.base.common.ad;

public class SceneAdPath {
    private final String entrance;
    private final String source;

    public SceneAdPath(String entrance, String source) {
        this.entrance = entrance;
        this.source = source;
    }

    public String a() { return entrance; }
    public String b() { return source; }
}
