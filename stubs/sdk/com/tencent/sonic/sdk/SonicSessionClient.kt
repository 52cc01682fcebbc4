// Plain stand-in of the Sonic web session engine (not served): the side of a session that owns the
// web view. With no cache there is nothing to hand over when the client is ready or the page ends.
package com.tencent.sonic.sdk

abstract class SonicSessionClient {

    abstract fun loadUrl(url: String)

    fun clientReady() {
    }

    fun pageFinish(url: String?) {
    }

    /** A cached resource for url; the stand-in caches nothing, so always null. */
    fun requestResource(url: String?): Any? = null
}
