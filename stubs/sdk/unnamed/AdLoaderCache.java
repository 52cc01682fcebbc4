// Part of the plain stand-in of the ad SDK (not served).
package unnamed;

import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Preloaded loaders by position; getLoader takes one out (none if shown). */
public final class AdLoaderCache {
    private static final AdLoaderCache INSTANCE = new AdLoaderCache();
    final Map<String, AdLoader> loaders = new ConcurrentHashMap<>();

    public static AdLoaderCache getInstance() { return INSTANCE; }

    public AdLoader getLoader(String posId) {
        AdLoader loader = loaders.remove(posId);
        return loader == null || loader.isHasTransferShow() ? null : loader;
    }
}
