// Part of the plain stand-in of the ad SDK (not served).
package com.obraren.sceneadsdk.adcore.core;

public interface IAdListener {
    default void onAdLoaded() { }
    default void onAdFailed(String msg) { }
    default void onAdClosed() { }
}
