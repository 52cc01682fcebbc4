/*
 * Checks the static device and app getters of LuckySdkDeviceUtils against Robolectric's emulated
 * device: screen size, build fields, SDK level, version code and name, and language. getImsi
 * yields an empty string until READ_PHONE_STATE is granted and then the subscriber id set on the
 * telephony shadow. hideVirtualButton sets sticky immersive flags on the window's decor view and
 * ignores null.
 */
package xm.lucky.luckysdk.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.view.View

import com.blankj.utilcode.util.Utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LuckySdkDeviceUtilsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun reportsTheDeviceAndTheApp() {
        val metrics = app.resources.displayMetrics
        // The resolution is width and height in pixels joined by an asterisk.
        assertEquals("${metrics.widthPixels}*${metrics.heightPixels}", LuckySdkDeviceUtils.getPhoneResolution(app))
        assertEquals(Build.BRAND, LuckySdkDeviceUtils.deviceBrand)
        assertEquals(Build.MODEL, LuckySdkDeviceUtils.systemModel)
        assertEquals(Build.VERSION.RELEASE, LuckySdkDeviceUtils.systemVersion)
        // getAndroidVersion returns the SDK level, which this emulated device reports as 35.
        assertEquals(35, LuckySdkDeviceUtils.getAndroidVersion())
        // The code and name come from the test app's own package info.
        assertEquals(1, LuckySdkDeviceUtils.getVersionCode(app))
        assertEquals("v1.0.0", LuckySdkDeviceUtils.getVersionName(app))
        assertEquals(java.util.Locale.getDefault().language, LuckySdkDeviceUtils.systemLanguage)
    }

    @Test
    fun imsiNeedsThePhoneStatePermission() {
        // Gives the utility library the application before getImsi runs.
        Utils.init(app)
        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setSubscriberId("460001234567890")
        // Without the permission, getImsi returns an empty string instead of throwing.
        assertEquals("", LuckySdkDeviceUtils.getImsi())

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        assertEquals("460001234567890", LuckySdkDeviceUtils.getImsi())
    }

    @Test
    fun hideVirtualButtonTurnsOnStickyImmersiveMode() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        LuckySdkDeviceUtils.hideVirtualButton(activity)
        // A null activity is ignored and does not throw.
        LuckySdkDeviceUtils.hideVirtualButton(null)

        // Exactly these two flags must be set; any other visibility flag would fail the
        // comparison.
        assertEquals(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
            activity.window.decorView.systemUiVisibility
        )
    }
}
