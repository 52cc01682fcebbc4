// Part of the plain stand-in of the ad SDK (not served).
package com.obraren.sceneadsdk.adcore.ad.data.result;

public class NativeAd<T> {
}
