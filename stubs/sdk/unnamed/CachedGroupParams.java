// Part of the plain stand-in of the ad SDK (not served).
package unnamed;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;

public class CachedGroupParams {
    AdWorker adWorker;
    IAdListener adListener;

    public void setAdWorker(AdWorker v) { adWorker = v; }
    public void setAdListener(IAdListener v) { adListener = v; }
    public void setAdPositionType(int v) { }
    public void setParams(AdWorkerParams v) { }
    public void setContext(Context v) { }
    public void setPositionId(String v) { }
    public void setStgId(String v) { }
    public void setSessionId(String v) { }
}
