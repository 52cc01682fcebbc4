// Part of the plain stand-in of the ad SDK (not served).
package unnamed;

import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;

import java.util.Collections;

/** A one-loader group; it shows with its worker's params. */
public final class CachedGroupFactory {
    public static StratifyGroup create(CachedGroupParams p, AdLoader loader) {
        return new StratifyGroup(p.adWorker, null, p.adListener, Collections.singletonList(loader));
    }
}
