package xm.lucky.luckysdk.agentweb

import com.tencent.smtt.sdk.WebViewClient

/** The page's own client: LuckySdkDefaultWebClient hands it the page's http(s) and tel: links. */
open class LuckySdkWebViewClient : WebViewClient()
