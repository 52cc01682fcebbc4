package xm.lucky.luckysdk.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowInsetsController

object LuckySdkStatusBarUtil {

    /**
     * Dark status-bar text when dark, light text otherwise. From Android 11 it is the window's
     * light-status-bar appearance, which a later setSystemUiVisibility (hideVirtualButton) keeps;
     * before that, the light-status-bar flag.
     */
    @JvmStatic
    fun setStatusTextColor(dark: Boolean, activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            activity.window.insetsController?.setSystemBarsAppearance(if (dark) light else 0, light)
            return
        }
        val decorView = activity.window.decorView
        val flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility =
            if (dark) decorView.systemUiVisibility or flag else decorView.systemUiVisibility and flag.inv()
    }
}
