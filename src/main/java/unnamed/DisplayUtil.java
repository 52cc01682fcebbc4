package unnamed;

import android.content.Context;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    /** dp in px on context's screen, rounded. */
    public static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
