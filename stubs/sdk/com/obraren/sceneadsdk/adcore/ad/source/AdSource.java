// Part of the plain stand-in of the ad SDK (not served).
package com.obraren.sceneadsdk.adcore.ad.source;

public class AdSource {
    private final String sourceType;

    public AdSource(String sourceType) { this.sourceType = sourceType; }
    public String getSourceType() { return sourceType; }
}
