// Part of the plain stand-in of the ad SDK (not served).
package unnamed;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean.PositionConfigItem;

import java.util.ArrayList;

/**
 * Answers on the main thread from the physical position:
 * blank: onConfigFailed(-1); "fail": onConfigFailed(500);
 * "empty": no sources (null list), strategy "stg_empty";
 * "no_source": empty list, no strategy; "no_config": null list, no strategy;
 * "nofill": one source that never fills;
 * any other, e.g. "205": one source (priority 1); with "multi" in it two more (priorities 1, 2),
 * with "hybrid" a bidding one (priority 0); with "virtual" the virtual position position + "_v".
 * A position asked before answers with isCache() true.
 */
public final class PositionConfigRequester {
    public static PositionConfigRequester getInstance(Context context) { return new PositionConfigRequester(); }

    public void requestConfig(String productPosId, String pos, PositionConfigCallback callback) {
        TaskExecutor.post(() -> {
            boolean blank = pos == null || pos.trim().isEmpty();
            if (blank || pos.equals("fail")) {
                callback.onConfigFailed(blank ? -1 : 500, "广告配置请求失败：" + pos);
                return;
            }
            ArrayList<PositionConfigItem> items = pos.matches("empty|no_config") ? null : new ArrayList<>();
            if (items != null && !pos.equals("no_source")) {
                for (int p : pos.contains("multi") ? new int[] {0, 1, 1, 2} : new int[] {0, 1}) {
                    if (p > 0 || pos.contains("hybrid")) {
                        items.add(new PositionConfigItem(pos + "_" + items.size(), p));
                    }
                }
            }
            PositionConfigBean config = new PositionConfigBean(pos, pos.contains("virtual") ? pos + "_v" : null,
                    pos.startsWith("no_") ? null : "stg_" + pos, items, PositionConfigCache.getConfig(pos) != null);
            PositionConfigCache.CONFIGS.put(pos, config);
            callback.onConfigLoaded(config);
        });
    }
}
