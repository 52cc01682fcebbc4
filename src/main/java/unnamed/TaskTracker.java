package unnamed;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/** Reports that the user completed one of the app's tasks, by task id. */
public final class TaskTracker {

    private TaskTracker() {
    }

    public static void track(int taskId) {
        try {
            SensorsDataAPI.sharedInstance().track("task_complete", new JSONObject().put("task_id", taskId));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
