// Part of the plain stand-in of the ad SDK (not served).
package com.obraren.sceneadsdk.base.utils.log;

import android.util.Log;

public final class LogUtils {
    private static String t(String tag) { return tag == null ? "xmscenesdk" : tag; }
    public static void logd(String tag, String msg) { Log.d(t(tag), msg); }
    public static void loge(String tag, String msg) { Log.e(t(tag), msg); }
    public static void logi(String tag, String msg) { Log.i(t(tag), msg); }
    public static void logv(String tag, String msg) { Log.v(t(tag), msg); }
    public static void logw(String tag, String msg) { Log.w(t(tag), msg); }
}
