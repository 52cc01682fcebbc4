// Part of the plain stand-in of the ad SDK (not served).
package com.obraren.sceneadsdk.adcore.ad.loader;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean.PositionConfigItem;
import com.obraren.sceneadsdk.adcore.ad.data.result.NativeAd;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;

import unnamed.AdInfo;
import unnamed.AdWorker;
import unnamed.StatisticsBean;

public class AdLoader {
    private final AdWorker targetWorker;
    private final String sessionId;
    private final PositionConfigItem item;
    private final StatisticsBean statisticsAdBean = new StatisticsBean();
    private boolean loaded;
    private boolean hasTransferShow;

    public AdLoader(AdWorker targetWorker, String sessionId, PositionConfigItem item) {
        this.targetWorker = targetWorker;
        this.sessionId = sessionId;
        this.item = item;
        statisticsAdBean.setRequestId(sessionId);
    }

    public boolean load() {
        if (!loaded && !item.adId.startsWith("nofill")) {
            loaded = true;
            statisticsAdBean.setLoadFinishTime(System.currentTimeMillis());
        }
        return loaded;
    }

    /** Marks the ad shown; StratifyGroup.show draws it. */
    public void show() { hasTransferShow = true; }

    public AdWorker getTargetWorker() { return targetWorker; }
    public String getSessionId() { return sessionId; }
    public AdSource getSource() { return new AdSource("placeholder"); }
    public String getPositionId() { return item.adId; }
    public int getPriorityS() { return item.getPriorityS(); }
    public int getWeightL() { return 100; }
    public boolean isHasTransferShow() { return hasTransferShow; }
    public boolean isSupportNativeRender() { return false; }
    public NativeAd<?> getNativeADData() { return null; }
    public AdInfo getAdInfo() { return new AdInfo(); }
    public StatisticsBean getStatisticsAdBean() { return statisticsAdBean; }
}
