// Part of the plain stand-in of the ad SDK (not served).
package unnamed;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PositionConfigCache {
    static final Map<String, PositionConfigBean> CONFIGS = new ConcurrentHashMap<>();

    public static PositionConfigBean getConfig(String physicalPosId) { return CONFIGS.get(physicalPosId); }
}
