// Plain stand-in of the Sonic web session engine (not served): one page address and its client.
package com.tencent.sonic.sdk

class SonicSession internal constructor(val url: String) {

    var sessionClient: SonicSessionClient? = null
        private set

    fun bindClient(client: SonicSessionClient?): Boolean {
        sessionClient = client
        return client != null
    }

    /** Has the bound client load the session's page again. */
    fun refresh() {
        sessionClient?.loadUrl(url)
    }

    /** Leaves the engine, so a new session for the URL can be created, and drops the client. */
    fun destroy() {
        SonicEngine.getInstance().removeSession(this)
        sessionClient = null
    }
}
