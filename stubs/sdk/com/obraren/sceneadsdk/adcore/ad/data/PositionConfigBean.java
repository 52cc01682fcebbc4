// Part of the plain stand-in of the ad SDK (not served).
package com.obraren.sceneadsdk.adcore.ad.data;

import java.util.ArrayList;

public class PositionConfigBean {
    /** One ad source; priority 0 marks a bidding source; an adId "nofill..." never fills. */
    public static class PositionConfigItem {
        public final String adId;
        private final int priorityS;

        public PositionConfigItem(String adId, int priorityS) {
            this.adId = adId;
            this.priorityS = priorityS;
        }

        public int getPriorityS() { return priorityS; }
        @Override public String toString() { return adId + "/" + priorityS; }
    }

    private final String cpAdPosId;
    private final String vAdPosId;
    private final String stgId;
    private final ArrayList<PositionConfigItem> adConfig;
    private final boolean cache;

    public PositionConfigBean(String cpAdPosId, String vAdPosId, String stgId,
                              ArrayList<PositionConfigItem> adConfig, boolean cache) {
        this.cpAdPosId = cpAdPosId;
        this.vAdPosId = vAdPosId;
        this.stgId = stgId;
        this.adConfig = adConfig;
        this.cache = cache;
    }

    public String getCpAdPosId() { return cpAdPosId; }
    public String getVAdPosId() { return vAdPosId; }
    public String getAdPosName() { return "广告位" + cpAdPosId; }
    public String getStgId() { return stgId; }
    public ArrayList<PositionConfigItem> getAdConfig() { return adConfig; }
    public int getAdPositionType() { return 1; }
    public int getIntervalTime() { return 0; }
    public boolean isEmpty() { return adConfig == null || adConfig.isEmpty(); }
    public boolean isCache() { return cache; }
}
