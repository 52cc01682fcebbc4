/*
 * Checks the new-user guide dialog that MainActivity shows on start, against a local AppServer and
 * the ad SDK. start builds an activity with the given guide params and returns the latest dialog,
 * and the helpers read that dialog's views by id. Steps advance through btn_confirm, and waitFor
 * keeps moving the clock until work done off the main thread shows up in the dialog. The events
 * that the analytics SDK records are read back to check what each action reported.
 */
package com.obraren.callshow.dialog

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import appserver.AppServer
import com.obraren.callshow.MainActivity
import com.obraren.callshow.R
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The new-user guide as the start shows it, on the server and ad SDK stand-ins. */
@RunWith(RobolectricTestRunner::class)
class SceneSdkGuideDialogTest {
    private val server = AppServer.start()
    private lateinit var activity: MainActivity

    @After
    fun stop() = server.stop()

    /**
     * Each call builds a new activity and replaces the field, so a later
     * SceneSdkGuideDialog(activity, null) uses the latest one. A null params leaves the extra out.
     */
    private fun start(params: String? = "{}"): Dialog {
        val intent = Intent(getApplication(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_SERVER_ADDRESS, server.address)
        params?.let { intent.putExtra(MainActivity.EXTRA_GUIDE_PARAMS, it) }
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        return ShadowDialog.getLatestDialog()
    }

    /**
     * idleFor moves the looper clock by ms and runs what falls due; 0 runs only tasks that are
     * already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Real time bounds the wait at 10 s. Each round sleeps 20 ms so background threads can finish,
     * then advances the looper 16 ms so the results they posted, and any animation frames, run.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle(16)
        }
    }

    private fun Dialog.v(id: Int) = findViewById<View>(id)

    private fun Dialog.texts(vararg ids: Int) = ids.map { (v(it) as TextView).text.toString() }

    private fun Dialog.shown(id: Int) = v(id).visibility == View.VISIBLE

    private fun Dialog.click(id: Int) = v(id).performClick()

    /**
     * The current step, 1 to 3, taken from which dot shows the selected drawable; it is 0 when
     * none does, since indexOfFirst gives -1.
     */
    private fun Dialog.dot() = listOf(R.id.iv_dot_step_1, R.id.iv_dot_step_2, R.id.iv_dot_step_3).indexOfFirst {
        shadowOf((v(it) as ImageView).drawable).createdFromResId == R.drawable.ic_scene_sdk_guide_dot_selected
    } + 1

    private fun Dialog.toStep2() = apply {
        click(R.id.btn_confirm)
        waitFor { shown(R.id.rl_reward_step_2) }
    }

    private fun events(name: String) = SensorsDataAPI.sharedInstance().events.filter { it.name == name }

    @Test
    fun step1ShowsParamsOrDefaultsAndNullParamsDismiss() {
        val d = start("""{"tips":"T","reward":66,"rewardTip":"R","flowPosition":"205"}""")
        val step1 = intArrayOf(R.id.tv_tips, R.id.tv_reward_step_1, R.id.tv_reward_step_1_exchange_money)
        assertEquals(listOf("T", "+66", "R"), d.texts(*step1))
        assertTrue(d.dot() == 1 && d.shown(R.id.rl_reward_step_1) && !d.shown(R.id.rl_reward_step_2))
        assertEquals(1, (d.v(R.id.fl_ad_container) as android.view.ViewGroup).childCount) // the banner
        // Without EXTRA_GUIDE_PARAMS, MainActivity passes an empty JSONObject, and the dialog is
        // expected to show its default texts.
        assertEquals(listOf("获得新人奖励", "+3888", "约0.39元"), start(null).texts(*step1))
        // A null params object is expected to dismiss the dialog inside show, which BaseDialog
        // allows by calling initView after super.show().
        assertFalse(SceneSdkGuideDialog(activity, null).apply { show() }.isShowing)
    }

    @Test
    fun confirmClaimsAwardThenShowsStep2() {
        val d = start()
        d.click(R.id.btn_confirm)
        assertFalse(d.v(R.id.btn_confirm).isEnabled)
        waitFor { d.shown(R.id.rl_reward_step_2) }
        assertEquals(1, server.awardClaimCount)
        assertEquals(listOf("获得首次签到奖励"), d.texts(R.id.tv_tips))
        assertTrue(d.dot() == 2 && d.v(R.id.btn_confirm).isEnabled && !d.shown(R.id.rl_reward_step_1))
    }

    @Test
    fun doubleAdCountsUpAndClaimsAgainOnStep2() {
        val d = start().toStep2()
        // With the choreographer paused, frames run only as idle moves the clock, so the count-up
        // advances with each idle(16).
        ShadowChoreographer.setPaused(true) // a frame only as the clock moves
        d.click(R.id.iv_reward_step_2_double)
        assertEquals("点击翻倍", events("scene_guide").last().properties["action"])
        // 32 frames of 16 ms make 512 ms. By then the shown value, with its leading "+" dropped,
        // is expected to be between 501 and 999, short of the final 1000.
        repeat(32) { idle(16) }
        assertEquals(View.INVISIBLE, d.v(R.id.iv_reward_step_2_double).visibility)
        assertTrue(d.texts(R.id.tv_reward_step_2)[0].drop(1).toInt() in 501..999)
        waitFor { server.awardClaimCount == 2 && d.v(R.id.btn_confirm).isEnabled }
        idle(1000)
        assertTrue(d.shown(R.id.rl_reward_step_2) && d.isShowing)
        assertEquals(listOf("获得首次签到奖励", "+1000"), d.texts(R.id.tv_tips, R.id.tv_reward_step_2))
    }

    @Test
    fun failedDoubleAdToasts() {
        val d = start().toStep2()
        // Uninitialised, the ad SDK stand-in fails every load.
        SceneAdSdk::class.java.getDeclaredField("sdkInit").apply { isAccessible = true }.setBoolean(null, false)
        d.click(R.id.iv_reward_step_2_double)
        assertEquals("翻倍失败，请重试", ShadowToast.getTextOfLatestToast())
        assertTrue(d.shown(R.id.iv_reward_step_2_double))
    }

    @Test
    fun step3DoneOrCloseDismissAndEachStepAndClickIsReported() {
        // Counts taken before start, so only this test's events are compared with the expected
        // lists.
        val guide = events("scene_guide").size
        val clicks = events("\$AppClick").size
        val d = start().toStep2()
        d.click(R.id.btn_confirm)
        assertTrue(d.dot() == 3 && d.shown(R.id.rl_reward_step_3) && !d.shown(R.id.rl_reward_step_2))
        assertEquals(listOf("明天再签到即可获得", "好的"), d.texts(R.id.tv_tips, R.id.btn_confirm))
        d.click(R.id.btn_confirm)
        assertFalse(d.isShowing)
        assertEquals(12, events("task_complete").last().properties["task_id"])
        // Each entry joins the reported step and its action, giving "null" where the event has no
        // action; the list fixes their exact order.
        assertEquals(listOf("8null", "8下一步", "9null", "10null", "9下一步", "10下一步"),
            events("scene_guide").drop(guide).map { it.properties.run { "${get("step")}${opt("action")}" } })
        val closing = start()
        closing.click(R.id.close_btn)
        assertFalse(closing.isShowing)
        // The close button dismisses this second dialog, and each click is expected to be reported
        // under its view id name.
        assertEquals(listOf("btn_confirm", "btn_confirm", "btn_confirm", "close_btn"),
            events("\$AppClick").drop(clicks).map { it.properties["\$element_id"] })
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        val view = start().v(R.id.tv_privacy_agreement)
        val text = (view as TextView).text as Spanned
        for ((link, page) in listOf("用户协议" to "user_protocol", "隐私政策" to "privacy_policy", "提现规则" to "withdrawal_rules")) {
            // The link's first character must be covered by exactly one clickable span.
            val at = text.indexOf(link)
            text.getSpans(at, at, ClickableSpan::class.java).single().onClick(view)
            val intent = shadowOf(getApplication()).nextStartedActivity
            assertEquals(listOf(Intent.ACTION_VIEW, "${server.address}/agreement/$page.html"), listOf(intent.action, intent.dataString))
        }
    }
}
