// Part of the plain stand-in of the ad SDK (not served).
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.core.IAdListener;

import java.util.List;

/**
 * Loaders of one priority, loaded at once: the first that fills is kept, else the next group
 * loads. A null requestId (a cached loader's group) records no statistics.
 */
public class StratifyGroup {
    final AdWorker worker;
    final String requestId;
    final IAdListener listener;
    final List<AdLoader> loaders;
    StratifyGroup nextGroup;
    int priority;
    private AdLoader adLoader;
    private boolean finished;

    public StratifyGroup(AdWorker worker, String requestId, IAdListener listener, List<AdLoader> loaders) {
        this.worker = worker;
        this.requestId = requestId;
        this.listener = listener;
        this.loaders = loaders;
    }

    public void load() {
        fill();
        AdLoader loader = getAdLoader();
        if (loader == null && nextGroup != null) {
            nextGroup.load();
            return;
        }
        AdWorker.setLoaded(worker, loader != null);
        if (loader != null && worker.isPreload()) {
            AdLoaderCache.getInstance().loaders.put(worker.getCurrentPosId(), loader);
        } else if (loader == null && requestId != null) {
            worker.reportStatistics(requestId);
        }
        TaskExecutor.post(() -> {
            if (worker.isDestroyed()) {
                return;
            }
            if (loader != null) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailed("广告无填充");
            }
        });
    }

    void fill() {
        for (AdLoader loader : loaders) {
            if (requestId != null) {
                worker.recordRequest(requestId);
            }
            if (loader.load() && adLoader == null) {
                adLoader = loader;
            }
        }
        finished = true;
    }

    /** A placeholder banner goes into the container; with none the ad shows, then closes. */
    public void show(Activity activity, int adHashCode) {
        AdLoader loader = getAdLoader();
        if (loader == null) {
            return;
        }
        loader.show();
        ViewGroup container = worker.params != null ? worker.params.getBannerContainer() : null;
        if (container == null) {
            TaskExecutor.post(listener::onAdClosed);
        } else {
            TextView banner = new TextView(container.getContext());
            banner.setText("广告");
            banner.setBackgroundColor(0xFFCCCCCC);
            container.addView(banner, -1, -1);
        }
        if (requestId != null) {
            worker.recordShow(requestId);
            worker.reportStatistics(requestId);
        }
    }

    public AdLoader getAdLoader() {
        return adLoader != null || nextGroup == null ? adLoader : nextGroup.getAdLoader();
    }

    public void destroy() { }
    public StratifyGroup getNextGroup() { return nextGroup; }
    public int getConcurrency() { return loaders.size(); }
    public boolean isFinished() { return finished; }
    public int getTimeout() { return ProductPositionManager.getInstance().getPositionTypeConfig(1).timeout; } // type 1: every position
}
