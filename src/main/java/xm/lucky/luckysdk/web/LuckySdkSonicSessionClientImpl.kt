package xm.lucky.luckysdk.web

import com.tencent.sonic.sdk.SonicSessionClient

import xm.lucky.luckysdk.agentweb.LuckySdkAgentWeb

/** Loads what the Sonic session asks for into the page's web view. */
class LuckySdkSonicSessionClientImpl : SonicSessionClient() {

    private var agentWeb: LuckySdkAgentWeb? = null

    fun bindWebView(agentWeb: LuckySdkAgentWeb?) {
        this.agentWeb = agentWeb
    }

    override fun loadUrl(url: String) {
        agentWeb?.webCreator?.webView?.loadUrl(url)
    }
}
