// Part of the plain stand-in of the ad SDK (not served).
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class TaskExecutor {
    public static void post(Runnable task) { postDelayed(task, 0); }

    public static void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
