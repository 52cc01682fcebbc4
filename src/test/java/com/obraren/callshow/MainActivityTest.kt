/*
 * Starts MainActivity under Robolectric against a local AppServer whose address goes in through
 * EXTRA_SERVER_ADDRESS, so LuckySdk points its base URL there. Each test gets a fresh server and
 * activity from the field initialisers, and the server is stopped after it. The tests find the
 * page's web view in the view tree to see what it last loaded.
 */
package com.obraren.callshow

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import appserver.AppServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import unnamed.EventDispatcher

import xm.lucky.luckysdk.common.LuckySdkUrlManager
import xm.lucky.luckysdk.event.LuckySdkCocosEvent
import xm.lucky.luckysdk.fragment.LuckySdkFragment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val server = AppServer.start()
    private val activity = Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_SERVER_ADDRESS, server.address)
    ).setup().get()

    @After
    fun stopServer() = server.stop()

    private fun pageUrl(): String? {
        // Depth-first search of the view tree that returns the first WebView found, or null, which
        // the !! turns into a test failure.
        fun find(view: View): WebView? = view as? WebView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return shadowOf(find(activity.window.decorView)!!).lastLoadedUrl
    }

    @Test
    fun startShowsThePageAndTheGuide() {
        // Runs the main-looper tasks queued during setup before anything is checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.supportFragmentManager.findFragmentById(android.R.id.content) is LuckySdkFragment)
        assertEquals(server.address + "/lucky/index.html", LuckySdkUrlManager.getMainUrl())
        assertEquals(LuckySdkUrlManager.getMainUrl(), pageUrl())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun backGoesToThePageUntilThePageAsksToClose() {
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        // Back is expected to reach the page as a javascript: call, with the activity left
        // running.
        assertEquals("javascript:onBackPressed()", pageUrl())

        // Event 8 is expected to finish the activity.
        EventDispatcher.instance().post(LuckySdkCocosEvent(8))
        assertTrue(activity.isFinishing)
    }
}
