package com.sensorsdata.analytics.android.sdk;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Sensors analytics SDK's automatic tracking: a click and a loaded URL are
 * recorded as events through {@link SensorsDataAPI}.
 */
public final class SensorsDataAutoTrackHelper {

    private SensorsDataAutoTrackHelper() {
    }

    public static void trackViewOnClick(View view) {
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        SensorsDataAPI.sharedInstance().track("$AppClick", properties("$element_id", id));
    }

    public static void loadUrl2(View webView, String url) {
        SensorsDataAPI.sharedInstance().track("$WebLoadUrl", properties("$url", url));
    }

    static JSONObject properties(String key, Object value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
