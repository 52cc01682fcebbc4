package xm.lucky.luckysdk.web

import android.content.Context

import com.tencent.smtt.sdk.WebView

/** The page's web view: the X5 web view, which falls back to the system one without an X5 core. */
class LuckySdkScrollWebView(context: Context) : WebView(context)
