// Part of the plain stand-in of the ad SDK (not served).
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class StatisticsBean {
    final Map<String, Object> m = new HashMap<>();

    public void setRequestId(String v) { m.put("requestId", v); }
    public void setPositionId(String v) { m.put("positionId", v); }
    public void setCpAdPosId(String v) { m.put("cpAdPosId", v); }
    public void setVAdPosId(String v) { m.put("vAdPosId", v); }
    public void setAdPosName(String v) { m.put("adPosName", v); }
    public void setAdPositionType(int v) { m.put("adPositionType", v); }
    public void setNetworkRequest(String v) { m.put("networkRequest", v); }
    public void setStgId(String v) { m.put("stgId", v); }
    public void setErrorCode(int v) { m.put("errorCode", v); }
    public void setErrorMessage(String v) { m.put("errorMessage", v); }
    public void setAdTimeout(int v) { m.put("adTimeout", v); }
    public void setLastPriority(String v) { m.put("lastPriority", v); }
    public void setShowCount(int v) { m.put("showCount", v); }
    public void setRequestCount(int v) { m.put("requestCount", v); }
    public void setLoadMode(String v) { m.put("loadMode", v); }
    public void setStartTime(long v) { m.put("startTime", v); }
    public void setFinishTime(long v) { m.put("finishTime", v); }
    public void setLoadFinishTime(long v) { m.put("loadFinishTime", v); }
    public long getLoadFinishTime() { return time("loadFinishTime"); }
    public long getLoadDuration() { return time("finishTime") - time("startTime"); }
    private long time(String key) { return (Long) m.getOrDefault(key, 0L); }
}
