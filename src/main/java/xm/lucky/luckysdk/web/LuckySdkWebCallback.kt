package xm.lucky.luckysdk.web

import android.app.Activity
import android.view.ViewGroup
import android.webkit.JavascriptInterface

import com.tencent.smtt.sdk.WebView

import unnamed.EventDispatcher

import xm.lucky.luckysdk.agentweb.LuckySdkAgentWeb
import xm.lucky.luckysdk.event.LuckySdkCocosEvent

/**
 * The page's JavaScript object "Obraren": the page raises its events through postEvent, and the app
 * calls the page's functions through the other methods, on the main thread.
 */
class LuckySdkWebCallback(
    activity: Activity,
    agentWeb: LuckySdkAgentWeb,
    webView: WebView,
    parent: ViewGroup
) {

    private var activity: Activity? = activity
    private var webView: WebView? = webView

    /** what is a LuckySdkCocosEvent number, e.g. 1 when the game finished loading. */
    @JavascriptInterface
    fun postEvent(what: Int) {
        EventDispatcher.instance().post(LuckySdkCocosEvent(what))
    }

    fun sendKeyboardHeight(height: Int) = callJs("sendKeyboardHeight($height)")

    fun replayGameMusic() = callJs("replayGameMusic()")

    fun bindWechatSuccess() = callJs("bindWechatSuccess()")

    fun bindWechatFailed() = callJs("bindWechatFailed()")

    fun onBackPressed() = callJs("onBackPressed()")

    /** Drops the activity and the web view, so nothing reaches a destroyed page. */
    fun release() {
        activity = null
        webView = null
    }

    private fun callJs(script: String) {
        activity?.runOnUiThread { webView?.loadUrl("javascript:$script") }
    }
}
