package xm.lucky.luckysdk.agentweb

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import xm.lucky.luckysdk.R

/**
 * The web view's client. Each page event goes to the middleware client first, which passes it on
 * to the page's client. http(s) and tel: links go to the page's client; a link of another scheme
 * belongs to another app, which opens after the user agrees when openOtherPageWays is ASK. A
 * main-frame error shows the error layout over the page until its reload control is clicked.
 */
class LuckySdkDefaultWebClient(
    private val activity: Activity,
    private val pageClient: WebViewClient?,
    private val middleware: LuckySdkMiddlewareWebClientBase?,
    private val indicator: View?,
    private val errorLayout: Int,
    private val reloadId: Int,
    private val interceptUnknownUrl: Boolean,
    private val openOtherPageWays: OpenOtherPageWays?
) : WebViewClient() {

    enum class OpenOtherPageWays { ASK }

    private var errorView: View? = null

    init {
        middleware?.next = pageClient
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        indicator?.visibility = View.VISIBLE
        (middleware ?: pageClient)?.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        indicator?.visibility = View.GONE
        (middleware ?: pageClient)?.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (view != null && request?.isForMainFrame == true && errorLayout != 0) {
            showErrorView(view)
        }
        (middleware ?: pageClient)?.onReceivedError(view, request, error)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? =
        (middleware ?: pageClient)?.shouldInterceptRequest(view, request)

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        shouldOverrideUrlLoading(view, request?.url?.toString())

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (view == null || url == null) {
            return false
        }
        val scheme = Uri.parse(url).scheme
        if (scheme == "http" || scheme == "https" || scheme == "tel") {
            return pageClient?.shouldOverrideUrlLoading(view, url) ?: false
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (activity.packageManager.resolveActivity(intent, 0) == null) {
            // No app opens it: swallowed, or left to the web view.
            return interceptUnknownUrl
        }
        if (openOtherPageWays == OpenOtherPageWays.ASK) {
            AlertDialog.Builder(activity)
                .setMessage(R.string.lucky_sdk_open_other_app)
                .setPositiveButton(R.string.lucky_sdk_open) { _, _ -> activity.startActivity(intent) }
                .setNegativeButton(R.string.lucky_sdk_cancel, null)
                .show()
        } else {
            activity.startActivity(intent)
        }
        return true
    }

    private fun showErrorView(webView: WebView) {
        val parent = webView.parent as? ViewGroup ?: return
        val errorView = errorView ?: LayoutInflater.from(activity).inflate(errorLayout, parent, false).also {
            parent.addView(it)
            errorView = it
            it.findViewById<View>(reloadId)?.setOnClickListener { _ ->
                it.visibility = View.GONE
                webView.reload()
            }
        }
        errorView.visibility = View.VISIBLE
        errorView.bringToFront()
    }
}
