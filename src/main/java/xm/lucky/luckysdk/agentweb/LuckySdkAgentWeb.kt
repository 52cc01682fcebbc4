/*
 * Wraps one web view that the Builder either takes from setWebView or creates, then adds to a
 * parent layout along with an optional loading line. createAgentWeb applies the settings object
 * and installs a LuckySdkDefaultWebClient that holds the page client, middleware, loading line,
 * error layout and link rules, then returns the wrapper. The wrapper's inner holders all act on
 * that same web view: WebCreator exposes it, JsInterfaceHolder adds JavaScript objects under the
 * security type, and WebLifeCycle forwards pause, resume and teardown. setAgentWebParent must come
 * before createAgentWeb, since parent is lateinit.
 */
package xm.lucky.luckysdk.agentweb

import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface

import androidx.fragment.app.Fragment

import com.tencent.smtt.sdk.WebView

/**
 * A web view put into a fragment's layout with its settings, clients, progress line and error
 * view, built with with(fragment)...createAgentWeb().
 */
class LuckySdkAgentWeb private constructor(private val webView: WebView, private val securityType: SecurityType) {

    /** STRICT_CHECK adds only JavaScript objects that have @JavascriptInterface methods. */
    enum class SecurityType { DEFAULT_CHECK, STRICT_CHECK }

    val webCreator = WebCreator()

    val jsInterfaceHolder = JsInterfaceHolder()

    val webLifeCycle = WebLifeCycle()

    fun ready(): LuckySdkAgentWeb = this

    fun go(url: String): LuckySdkAgentWeb {
        webView.loadUrl(url)
        return this
    }

    inner class WebCreator {
        val webView: WebView
            get() = this@LuckySdkAgentWeb.webView
    }

    inner class JsInterfaceHolder {
        fun addJavaObject(name: String, javaObject: Any?) {
            // A null object is skipped. Under STRICT_CHECK, an object whose public methods,
            // inherited ones included, carry no @JavascriptInterface is skipped too, so the page
            // never sees that name.
            if (javaObject == null || securityType == SecurityType.STRICT_CHECK &&
                javaObject.javaClass.methods.none { it.isAnnotationPresent(JavascriptInterface::class.java) }
            ) {
                return
            }
            webView.addJavascriptInterface(javaObject, name)
        }
    }

    inner class WebLifeCycle {
        fun onPause() = webView.onPause()

        fun onResume() = webView.onResume()

        fun onDestroy() {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }

    class Builder internal constructor(private val fragment: Fragment) {
        /**
         * createAgentWeb throws if setAgentWebParent was never called.
         */
        private lateinit var parent: ViewGroup
        private var layoutParams: ViewGroup.LayoutParams? = null
        /**
         * Null means no loading line is added.
         */
        private var indicatorColor: Int? = null
        private var settings: LuckySdkIAgentWebSettings<*>? = null
        private var webViewClient: LuckySdkWebViewClient? = null
        private var webView: WebView? = null
        private var interceptUnknownUrl = false
        private var openOtherPageWays: LuckySdkDefaultWebClient.OpenOtherPageWays? = null
        private var securityType = SecurityType.DEFAULT_CHECK
        private var errorLayout = 0
        private var reloadId = 0
        private var middleware: LuckySdkMiddlewareWebClientBase? = null

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        /** A thin line in color at the top of the page while a page loads. */
        fun useDefaultIndicator(color: Int) = apply { indicatorColor = color }

        fun setAgentWebWebSettings(settings: LuckySdkIAgentWebSettings<*>) = apply { this.settings = settings }

        fun setWebViewClient(client: LuckySdkWebViewClient) = apply { webViewClient = client }

        fun setWebView(webView: WebView) = apply { this.webView = webView }

        /** A link that no app opens is swallowed instead of loaded. */
        fun interceptUnkownUrl() = apply { interceptUnknownUrl = true }

        fun setOpenOtherPageWays(ways: LuckySdkDefaultWebClient.OpenOtherPageWays) = apply { openOtherPageWays = ways }

        fun setSecurityType(type: SecurityType) = apply { securityType = type }

        fun setMainFrameErrorView(layoutRes: Int, reloadId: Int) = apply {
            errorLayout = layoutRes
            this.reloadId = reloadId
        }

        fun useMiddlewareWebClient(client: LuckySdkMiddlewareWebClientBase) = apply { middleware = client }

        fun createAgentWeb(): LuckySdkAgentWeb {
            val activity = fragment.requireActivity()
            // A web view given through setWebView is used as is; otherwise a plain one is built on
            // the fragment's activity.
            val webView = webView ?: WebView(activity)
            parent.addView(webView, layoutParams)
            val indicator = indicatorColor?.let { color ->
                View(activity).also {
                    it.setBackgroundColor(color)
                    it.visibility = View.GONE
                    // The line is full width (-1 is MATCH_PARENT) and 3 dp high, truncated by
                    // toInt, e.g. 9 px at density 3.0. It starts GONE until
                    // LuckySdkDefaultWebClient shows it on page start, and it comes after the web
                    // view in the parent's child order.
                    parent.addView(it, ViewGroup.LayoutParams(-1, (3 * activity.resources.displayMetrics.density).toInt()))
                }
            }
            // Without a settings object the web view keeps its defaults.
            settings?.toSetting(webView)
            webView.setWebViewClient(
                LuckySdkDefaultWebClient(
                    activity, webViewClient, middleware, indicator, errorLayout, reloadId,
                    interceptUnknownUrl, openOtherPageWays
                )
            )
            return LuckySdkAgentWeb(webView, securityType)
        }
    }

    companion object {
        @JvmStatic
        fun with(fragment: Fragment): Builder = Builder(fragment)
    }
}
