// Part of the plain stand-in of the ad SDK (not served).
package com.obraren.sceneadsdk.base.common.ad;

public class SceneAdRequest {
    private final String position;
    private SceneAdPath path;

    public SceneAdRequest(String position) { this.position = position; }
    public String c() { return position; }
    public void a(SceneAdPath path) { this.path = path; }
}
