/*
 * Switches on JavaScript and DOM storage in the web view's own settings and returns that settings
 * object to createAgentWeb.
 */
package xm.lucky.luckysdk.web

import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

import xm.lucky.luckysdk.agentweb.LuckySdkIAgentWebSettings

/** The game page needs JavaScript and DOM storage. */
class LuckySdkMyAgentWebSettingsImpl : LuckySdkIAgentWebSettings<WebSettings> {

    override fun toSetting(webView: WebView): WebSettings = webView.settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
    }
}
