/*
 * Drives AdWorker under Robolectric: each test builds a worker through worker(), calls load,
 * preload, show or destroy, drains the main looper with idle(), then checks the listener callbacks
 * collected in calls and the analytics events logged by SensorsDataAPI. Each test uses its own
 * position string, and that string selects the outcome being checked. The event log is
 * process-wide and keeps events from earlier tests, so events() always filters by position or
 * request id, and tests read the last matching event. JUnit makes a new instance per test, so
 * calls starts empty every time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * AdWorker's jobs, run against the ad SDK stand-in (positions: see PositionConfigRequester).
 * SceneAdSdk's init flag is static, and each test class runs in its own JVM, so the uninitialised
 * case runs first (name order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdWorkerTest {
    /**
     * Callback names in arrival order; a failure carries its message, so tests compare the exact
     * text the worker produced.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * One listener per test instance, shared by every worker that test builds; two workers in one
     * test therefore append to the same list.
     */
    private final IAdListener listener = new IAdListener() {
        @Override
        public void onAdLoaded() {
            calls.add("loaded");
        }

        @Override
        public void onAdFailed(String msg) {
            calls.add("failed:" + msg);
        }

        @Override
        public void onAdClosed() {
            calls.add("closed");
        }
    };

    /**
     * Initialises SceneAdSdk before every build, so only a worker built without this helper meets
     * an uninitialised SDK; a null container means the worker has no banner container to draw
     * into.
     */
    private AdWorker worker(String position, FrameLayout container) {
        Context app = RuntimeEnvironment.getApplication();
        SceneAdSdk.init(app, true);
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(container);
        return new AdWorker(app, new SceneAdRequest(position), params, listener);
    }

    /**
     * Runs every task queued on the main looper; callbacks from load and show are posted there, so
     * without this call calls would still be empty at the assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps events whose name matches and whose string property equals value; optString yields an
     * empty string for a missing key, so events without the key drop out for any non-empty value.
     */
    private static List<SensorsDataAPI.Event> events(String name, String key, String value) {
        return SensorsDataAPI.sharedInstance().getEvents().stream()
                .filter(e -> e.name.equals(name) && value.equals(e.properties.optString(key)))
                .collect(Collectors.toList());
    }

    /**
     * The a_ prefix sorts first under NAME_ASCENDING, so this runs before any worker() call has
     * initialised the static SDK flag; the failure arrives synchronously, so no idle() is needed.
     */
    @Test
    public void a_loadBeforeInitFails() {
        new AdWorker(RuntimeEnvironment.getApplication(), new SceneAdRequest("205"), null, listener).load();
        // The expected text matches the message exactly as the worker reports it.
        assertEquals(List.of("failed:pleases init sdk first"), calls);
    }

    @Test
    public void loadThenShowPutsPlaceholderBannerInContainer() {
        // A set-up Activity supplies a window context for the container and for show.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        AdWorker worker = worker("banner", container);
        worker.load();
        idle();
        assertEquals(List.of("loaded"), calls);
        worker.show(activity);
        idle();
        // show puts the placeholder view at index 0 of the container.
        assertEquals("广告", ((TextView) container.getChildAt(0)).getText().toString());
        assertTrue(worker.getAdLoader().isHasTransferShow());
    }

    @Test
    public void showWithoutContainerShowsThenCloses() {
        // With no container and a null activity, show still reports, and the worker follows loaded
        // with closed.
        AdWorker worker = worker("205", null);
        worker.load();
        idle();
        worker.show(null);
        idle();
        assertEquals(List.of("loaded", "closed"), calls);
    }

    @Test
    public void secondLoadWhileLoadingIsRefused() {
        // The second load comes before the looper runs, while the first is still pending; it must
        // add neither a callback nor a second config request event.
        AdWorker worker = worker("twice", null);
        worker.load();
        worker.load();
        idle();
        assertEquals(List.of("loaded"), calls);
        assertEquals(1, events("ad_config_request", "positionId", "twice").size());
    }

    @Test
    public void configFailureFailsAndReportsError() {
        // A config failure fails the listener with a message that names the position, and the last
        // ad_error for that position carries type 3.
        worker("fail", null).load();
        idle();
        assertEquals(List.of("failed:广告配置请求失败：fail"), calls);
        List<SensorsDataAPI.Event> errors = events("ad_error", "positionId", "fail");
        assertEquals(3, errors.get(errors.size() - 1).properties.optInt("type"));
    }

    @Test
    public void emptyConfigWithStrategyFails() {
        // An empty config fails with the position in the message and leaves no loader on the
        // worker.
        AdWorker worker = worker("empty", null);
        worker.load();
        idle();
        assertEquals(List.of("failed:广告位empty"), calls);
        assertFalse(worker.hasAdLoader());
    }

    @Test
    public void noLoaderFromConfigFailsAndReportsError() {
        // A config that yields no loader fails, and its ad_error is type 2, not the type 3 a
        // failed request gives.
        worker("no_source", null).load();
        idle();
        assertTrue(calls.get(0).endsWith("广告配置解析获取loader为空"));
        List<SensorsDataAPI.Event> errors = events("ad_error", "positionId", "no_source");
        assertEquals(2, errors.get(errors.size() - 1).properties.optInt("type"));
    }

    /**
     * preload on the first worker caches the loader for the position; a second worker on the same
     * position gets that same instance without a new config request, and both loads reach the
     * shared listener.
     */
    @Test
    public void preloadThenLoadReusesCachedLoader() {
        AdWorker first = worker("preloaded", null);
        first.preload();
        idle();
        AdLoader loader = first.getAdLoader();
        AdWorker second = worker("preloaded", null);
        second.load();
        idle();
        assertSame(loader, second.getAdLoader());
        assertEquals(List.of("loaded", "loaded"), calls);
        assertEquals(1, events("ad_config_request", "positionId", "preloaded").size());
    }

    @Test
    public void destroyBeforeConfigAnswersKeepsListenerSilent() {
        // destroy before the looper runs must keep the pending config answer from reaching the
        // listener.
        AdWorker worker = worker("destroyed", null);
        worker.load();
        worker.destroy();
        idle();
        assertTrue(calls.isEmpty());
    }

    /**
     * After one load and one show, the single request id in statisticsMap has exactly one
     * ad_load_result event, and its showCount is 1.
     */
    @Test
    public void reportStatisticsReportsOnce() {
        AdWorker worker = worker("stats", null);
        worker.load();
        idle();
        worker.show(null);
        idle();
        String requestId = worker.statisticsMap.keySet().iterator().next();
        worker.reportStatistics(requestId);
        List<SensorsDataAPI.Event> results = events("ad_load_result", "requestId", requestId);
        assertEquals(1, results.size());
        assertEquals(1, results.get(0).properties.optInt("showCount"));
    }
}
