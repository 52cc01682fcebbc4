// Part of the plain stand-in of the ad SDK (not served).
package unnamed;

public class StatisticsHolder {
    private long configStartTime;
    private long loadStartTime;
    private StatisticsBean statisticsBean;
    private int requestCount;
    private int showCount;
    private String loadMode;
    private boolean reported;

    public long getConfigStartTime() { return configStartTime; }
    public void setConfigStartTime(long v) { configStartTime = v; }
    public long getLoadStartTime() { return loadStartTime; }
    public void setLoadStartTime(long v) { loadStartTime = v; }
    public StatisticsBean getStatisticsBean() { return statisticsBean; }
    public void setStatisticsBean(StatisticsBean v) { statisticsBean = v; }
    public int getRequestCount() { return requestCount; }
    public void setRequestCount(int v) { requestCount = v; }
    public int getShowCount() { return showCount; }
    public void setShowCount(int v) { showCount = v; }
    public String getLoadMode() { return loadMode; }
    public void setLoadMode(String v) { loadMode = v; }
    public boolean isReported() { return reported; }
    public void setReported(boolean v) { reported = v; }
}
