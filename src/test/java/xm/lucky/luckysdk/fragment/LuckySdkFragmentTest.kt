/*
 * Exercises LuckySdkFragment inside MainActivity, served by a local AppServer whose address goes
 * in through the launch intent. start() finds the one fragment, takes the platform WebView out of
 * the wrapper at index 0 of its frame, and subscribes this test to LuckySdkCocosEvent on the
 * default EventBus. Tests drive the page through Robolectric's WebView shadow: client callbacks,
 * the last loaded URL (javascript: calls included) and counts of reload, pause, resume and
 * destroy. They post numbered events through EventDispatcher and advance the main looper clock to
 * check timed work. stop() unsubscribes and shuts the server down.
 */
package xm.lucky.luckysdk.fragment

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import appserver.AppServer

import com.blankj.utilcode.util.BarUtils
import com.obraren.callshow.MainActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDisplay

import unnamed.EventDispatcher
import unnamed.RefreshLayout

import xm.lucky.luckysdk.R
import xm.lucky.luckysdk.common.LuckySdkUrlManager
import xm.lucky.luckysdk.event.LuckySdkCocosEvent

import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LuckySdkFragmentTest {

    /**
     * The application context, used for intents and the shadows of the app and its package
     * manager.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: AppServer
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var fragment: LuckySdkFragment
    /** The system web view inside the page's X5 one. */
    private lateinit var web: WebView
    /**
     * Each event recorded as its what number and success flag joined by a space, in arrival order.
     */
    private val events = ArrayList<String>()

    /**
     * Robolectric's record of the last URL the web view loaded; javascript: calls count as loads,
     * so script calls also show up here.
     */
    private val url get() = shadowOf(web).lastLoadedUrl
    /**
     * The WebViewClient the fragment installed, called directly to fake page progress, errors and
     * navigation.
     */
    private val client get() = shadowOf(web).webViewClient
    /**
     * The frame holding the wrapped web view at index 0 and the progress line at index 1.
     */
    private val frame get() = fragment.requireView().findViewById<FrameLayout>(R.id.fl_lucky_sdk)

    @Before
    fun start() {
        // No port given, so the server takes any free loopback port.
        server = AppServer.start()
        val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_SERVER_ADDRESS, server.address)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // single() fails the test unless the activity hosts exactly one LuckySdkFragment.
        fragment = controller.get().supportFragmentManager.fragments.filterIsInstance<LuckySdkFragment>().single()
        web = (frame.getChildAt(0) as com.tencent.smtt.sdk.WebView).view as WebView
        // Subscribing after setup means only events raised by the test's own steps are recorded.
        EventBus.getDefault().register(this)
    }

    @After
    fun stop() {
        // The default bus outlives each test; without this, earlier test instances would keep
        // receiving events.
        EventBus.getDefault().unregister(this)
        server.stop()
    }

    @Subscribe
    fun onCocosEvent(event: LuckySdkCocosEvent) {
        events += "${event.what} ${event.isSuccess}"
    }

    /**
     * Posts the numbered event that the fragment handles.
     */
    private fun post(what: Int) = EventDispatcher.instance().post(LuckySdkCocosEvent(what))

    /** A main-frame request, as the system web view hands its client. */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Advances the main looper clock by ms and runs every task that falls due; idle(0) runs only
     * what is already due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    @Test
    fun opensTheMainPage() {
        val activity = controller.get()
        assertEquals(LuckySdkUrlManager.getMainUrl(), url)
        assertSame(fragment.getWebCallback(), shadowOf(web).getJavascriptInterface("Obraren"))
        val appearance = activity.window.insetsController!!.systemBarsAppearance
        // Masks just the light-status-bar bit, so other appearance bits the activity sets don't
        // matter.
        assertEquals(APPEARANCE_LIGHT_STATUS_BARS, appearance and APPEARANCE_LIGHT_STATUS_BARS)
        activity.supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, LuckySdkFragment.newInstance(120)).commitNow()
        // The value given to newInstance becomes the container's bottom padding: 120 in, 120 out.
        assertEquals(120, activity.findViewById<View>(R.id.cl_container).paddingBottom)
    }

    @Test
    fun loadStatesRaiseEventsAndAFailedPageShowsTheErrorView() {
        // The progress line; its color is fixed at setup.
        val line = frame.getChildAt(1)
        assertEquals(Color.parseColor("#778501fe"), (line.background as ColorDrawable).color)
        client.onPageStarted(web, url, null)
        assertEquals(View.VISIBLE, line.visibility)
        // An error on a main-frame request swaps in the error view with its reload button.
        client.onReceivedError(web, request(url), object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_CONNECT
            override fun getDescription() = "refused"
        })
        val reload = frame.findViewById<View>(R.id.lucky_sdk_btn_reload)
        assertTrue(reload.isShown)
        // Clicking reload hides the error view and reloads the web view exactly once.
        reload.performClick()
        assertFalse(reload.isShown)
        assertEquals(1, shadowOf(web).reloadInvocations)
        client.onPageStarted(web, url, null)
        client.onPageFinished(web, url)
        assertEquals(View.GONE, line.visibility)
        // Events arrive in order, so the list fixes which of these client calls raise an event and
        // with what flag.
        assertEquals(listOf("0 false", "3 false", "0 true"), events)
    }

    @Test
    fun gameFinishedHidesTheOverlayAfterASecondAndReplaysMusicOnceResumed() {
        val loading = fragment.requireView().findViewById<View>(R.id.cl_loading)
        controller.pause()
        post(1)
        assertEquals(LuckySdkUrlManager.getMainUrl(), url)
        controller.resume()
        assertEquals(MUSIC, url)
        idle(999)
        assertEquals(View.VISIBLE, loading.visibility)
        idle(1)
        assertEquals(View.GONE, loading.visibility)
        web.loadUrl("about:blank")
        post(1)
        assertEquals("about:blank", url)
    }

    @Test
    fun aKeyboardOfOver300PxSendsItsHeight() {
        post(1)
        val decor = controller.get().window.decorView
        val height = Rect().also { decor.getWindowVisibleDisplayFrame(it) }.height()
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        display.setHeight(height - 300)
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(MUSIC, url)
        display.setHeight(height - 400)
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals("javascript:sendKeyboardHeight(${400 + BarUtils.getNavBarHeight()})", url)
    }

    @Test
    fun event9ReloadsAndEvent8ClosesThePage() {
        post(9)
        assertEquals(1, shadowOf(web).reloadInvocations)
        post(8)
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun telDialsAndAnotherAppOpensOnlyAfterAsking() {
        val started = shadowOf(app)
        client.shouldOverrideUrlLoading(web, request("tel:10086"))
        assertEquals(Intent.ACTION_DIAL, started.nextStartedActivity.action)
        val link = "weixin://dl/scan"
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.tencent.mm"; name = "Scan" } })
        assertTrue(client.shouldOverrideUrlLoading(web, request(link)))
        assertNull(started.nextStartedActivity)
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(0)
        assertEquals(Uri.parse(link), started.nextStartedActivity.data)
        assertTrue(client.shouldOverrideUrlLoading(web, request("nobody://x")))
        assertNull(started.nextStartedActivity)
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun refreshLoadsTheMainPageAgain() {
        web.loadUrl("about:blank")
        fragment.onRefresh(object : RefreshLayout {})
        assertEquals(LuckySdkUrlManager.getMainUrl(), url)
    }

    @Test
    fun pauseResumeAndDestroyReachTheWebView() {
        val page = shadowOf(web)
        val callback = fragment.getWebCallback()!!
        assertTrue(page.wasOnResumeCalled())
        assertFalse(page.wasOnPauseCalled())
        controller.pause()
        assertTrue(page.wasOnPauseCalled())
        controller.stop().destroy()
        assertTrue(page.wasDestroyCalled())
        callback.replayGameMusic()
        idle(0)
        assertEquals(LuckySdkUrlManager.getMainUrl(), url)
    }

    @Test
    fun aViewRebuiltFromTheBackStackGetsItsOwnSessionAndCallback() {
        val fragments = controller.get().supportFragmentManager
        val callback = fragment.getWebCallback()
        fragments.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        idle(0)
        fragments.popBackStackImmediate()
        web = (frame.getChildAt(0) as com.tencent.smtt.sdk.WebView).view as WebView
        assertNotNull(fragment.mSonicSession)
        assertNotSame(callback, fragment.getWebCallback())
        fragment.bindWeChatSuccess()
        idle(0)
        assertEquals("javascript:bindWechatSuccess()", url)
    }

    @Test
    fun removingThePageRightAfterTheGameFinishedLeavesNothingBehind() {
        val fragments = controller.get().supportFragmentManager
        post(1)
        fragments.beginTransaction().remove(fragment).commitNow()
        idle(1000)
        controller.get().window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        val next = LuckySdkFragment.newInstance(0) as LuckySdkFragment
        fragments.beginTransaction().add(android.R.id.content, next).commitNow()
        assertNotNull(next.mSonicSession)
    }

    private companion object {
        /**
         * The page call sent when game music should replay.
         */
        const val MUSIC = "javascript:replayGameMusic()"
    }
}
