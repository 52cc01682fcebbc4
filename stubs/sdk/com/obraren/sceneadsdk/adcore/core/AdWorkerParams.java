// Part of the plain stand-in of the ad SDK (not served).
package com.obraren.sceneadsdk.adcore.core;

import android.view.ViewGroup;

public class AdWorkerParams {
    private ViewGroup bannerContainer;

    public void setBannerContainer(ViewGroup v) { bannerContainer = v; }
    public ViewGroup getBannerContainer() { return bannerContainer; }
}
