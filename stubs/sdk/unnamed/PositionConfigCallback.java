// Part of the plain stand-in of the ad SDK (not served).
package unnamed;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;

public interface PositionConfigCallback {
    void onConfigLoaded(PositionConfigBean positionConfig);
    void onConfigFailed(int errorCode, String errorMsg);
}
