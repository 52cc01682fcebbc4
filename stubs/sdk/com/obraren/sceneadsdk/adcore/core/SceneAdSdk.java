// Part of the plain stand-in of the ad SDK (not served).
package com.obraren.sceneadsdk.adcore.core;

import android.content.Context;

/** The app's start calls init(context, debug) once; until then every load fails. */
public final class SceneAdSdk {
    private static boolean sdkInit;
    private static boolean debug;

    public static void init(Context context, boolean debug) {
        SceneAdSdk.debug = debug;
        sdkInit = true;
    }

    public static boolean hasSdkInit() { return sdkInit; }
    public static boolean isDebug() { return debug; }
}
