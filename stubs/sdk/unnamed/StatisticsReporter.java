// Part of the plain stand-in of the ad SDK (not served).
package unnamed;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Analytics events ad_config_request, ad_load_result, scene_guide. */
public final class StatisticsReporter {
    public static String newRequestId() { return UUID.randomUUID().toString(); }
    public static void reportConfigRequest(StatisticsBean bean) { track("ad_config_request", bean.m); }
    public static void reportLoadResult(StatisticsBean b, long duration) { track("ad_load_result", b.m, "duration", duration); }
    public static void report(String page, int step) { report(page, step, null); }
    public static void report(String page, int step, String action) {
        track("scene_guide", new HashMap<>(), "page", page, "step", step, "action", action);
    }

    static void track(String event, Map<String, Object> props, Object... keyValues) {
        Map<String, Object> all = new HashMap<>(props);
        for (int i = 0; i < keyValues.length; i += 2) {
            all.put((String) keyValues[i], keyValues[i + 1]);
        }
        SensorsDataAPI.sharedInstance().track(event, new JSONObject(all));
    }
}
