package xm.lucky.luckysdk.agentweb

import com.tencent.smtt.sdk.WebView

/** Settings that LuckySdkAgentWeb applies to its web view; T is the settings object. */
interface LuckySdkIAgentWebSettings<T> {
    fun toSetting(webView: WebView): T
}
