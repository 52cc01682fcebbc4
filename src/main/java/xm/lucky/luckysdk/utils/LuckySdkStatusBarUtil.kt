package xm.lucky.luckysdk.utils

import android.app.Activity
import android.view.View

object LuckySdkStatusBarUtil {

    /** Dark status-bar text (the light-status-bar flag) when dark, light text otherwise. */
    @JvmStatic
    fun setStatusTextColor(dark: Boolean, activity: Activity) {
        val decorView = activity.window.decorView
        val flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility =
            if (dark) decorView.systemUiVisibility or flag else decorView.systemUiVisibility and flag.inv()
    }
}
