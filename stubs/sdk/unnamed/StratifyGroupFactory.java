// Part of the plain stand-in of the ad SDK (not served).
package unnamed;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest;

import java.util.ArrayList;

/** A group per priority (items sorted); priority 0 items: a hybrid head's partner. */
public final class StratifyGroupFactory {
    public static StratifyGroup create(String requestId, boolean preload, Context context, AdWorker worker,
                                       String physicalPosId, PositionConfigBean config, IAdListener listener,
                                       AdWorkerParams params, SceneAdRequest request, long offset) {
        StratifyGroup bidding = new StratifyGroup(worker, requestId, listener, new ArrayList<>());
        StratifyGroup tail = bidding;
        for (PositionConfigBean.PositionConfigItem item : config.getAdConfig()) {
            if (item.getPriorityS() != tail.priority) {
                tail = tail.nextGroup = new StratifyGroup(worker, requestId, listener, new ArrayList<>());
                tail.priority = item.getPriorityS();
            }
            tail.loaders.add(new AdLoader(worker, requestId, item));
        }
        StratifyGroup head = bidding.nextGroup;
        if (head == null || bidding.loaders.isEmpty()) {
            return head;
        }
        bidding.nextGroup = null;
        return new HybridStratifyGroup(head, bidding);
    }
}
