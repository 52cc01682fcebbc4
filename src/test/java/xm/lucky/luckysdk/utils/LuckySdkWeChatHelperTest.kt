/*
 * Runs WeChat sign-in and account binding end to end. Each test instance starts an AppServer,
 * launches MainActivity against it, finds the first platform WebView in the window, and configures
 * the share API's answer for the platform. signInWith marks the app installed, sets the profile
 * (null means cancel) and posts event 4. The bind goes over HTTP off the main thread, so
 * awaitPageCall polls the main looper until the page receives its success or failure call.
 * Analytics funnel steps are counted before and after, because the event log persists across
 * tests.
 */
package xm.lucky.luckysdk.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import appserver.AppServer

import com.obraren.callshow.MainActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import unnamed.EventDispatcher

import xm.lucky.luckysdk.LuckySdk
import xm.lucky.luckysdk.R
import xm.lucky.luckysdk.event.LuckySdkCocosEvent

/** WeChat sign-in and bind, from event 4 as the page raises it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class LuckySdkWeChatHelperTest {

    /**
     * Fields start in declaration order, so the server's address exists before the activity is
     * launched with it.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val server = AppServer.start()
    private val activity = Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_SERVER_ADDRESS, server.address)
    ).setup().get()
    /**
     * Depth-first search of the decor view for the first platform WebView; null if none is found,
     * and !! then fails the setup.
     */
    private val webView = find(activity.window.decorView)!!
    private val weChat = UMShareAPI.get(app)

    @After
    fun tearDown() {
        server.stop()
        // The fragment never unregisters, and every test starts a new one.
        EventBus.getDefault().unregister(activity.supportFragmentManager.fragments[0])
    }

    private fun find(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }

    private fun signInWith(profile: Map<String, String>?) {
        // Installing the package makes the platform look present, so the helper goes on to
        // authorise instead of only showing the not-installed toast.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = SHARE_MEDIA.WEIXIN.appPackage })
        weChat.setPlatformAnswer(SHARE_MEDIA.WEIXIN, profile)
        EventDispatcher.instance().post(LuckySdkCocosEvent(4))
    }

    /** Runs the main looper until the page is told the bind result, while the bind goes over HTTP. */
    private fun awaitPageCall(): String? {
        // Up to 250 rounds of 20 ms, about 5 seconds, returning as soon as a bindWechat call is
        // loaded; on timeout the last URL is returned so the assertion shows what was actually
        // loaded.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(webView).lastLoadedUrl.takeIf { it.startsWith("javascript:bindWechat") }?.let { return it }
            Thread.sleep(20)
        }
        return shadowOf(webView).lastLoadedUrl
    }

    /**
     * Counts every logged event whose step property matches, across all tests so far.
     */
    private fun funnelSteps(step: String) =
        SensorsDataAPI.sharedInstance().events.count { it.properties.optString("step") == step }

    @Test
    fun signedInProfileBindsAndKeepsTheToken() {
        // The server stores the gender as "1" for this value and openid as appOpenid, as the
        // assertions below check.
        signInWith(mapOf("uid" to "union-1", "openid" to "open-1", "name" to "Li", "gender" to "男", "iconurl" to "http://a/b.png"))

        assertEquals("javascript:bindWechatSuccess()", awaitPageCall())
        val token = LuckySdk.accessToken!!
        // The new token is also saved under access_token in the lucky_sdk preferences.
        assertEquals(token, app.getSharedPreferences("lucky_sdk", Context.MODE_PRIVATE).getString("access_token", null))
        val bound = server.profile("union-1")!!
        assertEquals("1", bound.getString("gender"))
        assertEquals("open-1", bound.getString("appOpenid"))
    }

    @Test
    fun weChatNotInstalledOnlyToasts() {
        // No package installed, so event 4 ends at the not-installed toast.
        EventDispatcher.instance().post(LuckySdkCocosEvent(4))

        assertEquals(app.getString(R.string.lucky_sdk_toast_platform_not_install), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cancelToastsAndTellsThePageFailure() {
        // A null answer is a cancel: a cancel toast, then the failure call to the page.
        signInWith(null)

        assertEquals(app.getString(R.string.lucky_sdk_toast_authorization_cancel), ShadowToast.getTextOfLatestToast())
        assertEquals("javascript:bindWechatFailed()", awaitPageCall())
    }

    @Test
    fun errorIsRetriedThreeTimesThenFails() {
        // Baselines taken before the run, because the log holds events from earlier tests.
        val (clicks, failures) = funnelSteps("点击【微信登录】") to funnelSteps("微信登录页-失败")
        // Dropping the authorisation makes sign-in end in error.
        weChat.deleteOauth(activity, SHARE_MEDIA.WEIXIN, null)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = SHARE_MEDIA.WEIXIN.appPackage })
        EventDispatcher.instance().post(LuckySdkCocosEvent(4))

        // Four clicks means the first attempt plus three retries, followed by one failure step and
        // the failure toast.
        assertEquals(clicks + 4, funnelSteps("点击【微信登录】"))
        assertEquals(failures + 1, funnelSteps("微信登录页-失败"))
        assertEquals(app.getString(R.string.lucky_sdk_toast_authorization_fail), ShadowToast.getTextOfLatestToast())
        assertEquals("javascript:bindWechatFailed()", awaitPageCall())
    }

    @Test
    fun noTokenOrNoServerTellsThePageFailure() {
        val token = LuckySdk.accessToken
        // A profile without uid fails and leaves the saved accessToken unchanged.
        signInWith(mapOf("name" to "no union id"))
        assertEquals("javascript:bindWechatFailed()", awaitPageCall())
        assertEquals(token, LuckySdk.accessToken)

        server.stop()
        // Loading about:blank clears the previous failure call, so the next match must come from
        // this attempt against the stopped server.
        webView.loadUrl("about:blank")
        signInWith(mapOf("uid" to "union-2"))
        assertEquals("javascript:bindWechatFailed()", awaitPageCall())
    }
}
