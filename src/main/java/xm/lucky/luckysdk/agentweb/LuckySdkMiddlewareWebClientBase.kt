package xm.lucky.luckysdk.agentweb

import android.graphics.Bitmap

import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * Sees each page event before the page's own client; an override that calls super passes the
 * event on to that client (next).
 */
open class LuckySdkMiddlewareWebClientBase : WebViewClient() {

    var next: WebViewClient? = null

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        next?.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        next?.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        next?.onReceivedError(view, request, error)
    }
}
