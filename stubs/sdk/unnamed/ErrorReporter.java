// Part of the plain stand-in of the ad SDK (not served).
package unnamed;

import android.content.Context;

import java.util.HashMap;

/** "ad_error" events; type 2: no loader from the config, 3: config request failed. */
public final class ErrorReporter {
    public static ErrorReporter getInstance(Context context) { return new ErrorReporter(); }

    public void report(int type, String positionId, String sourceType, String sourceId, String msg) {
        StatisticsReporter.track("ad_error", new HashMap<>(), "type", type, "positionId", positionId,
                "sourceType", sourceType, "sourceId", sourceId, "message", msg);
    }
}
