// Plain stand-in of the Sonic web session engine, which no registry serves: it keeps no cache and
// preloads nothing. A session only remembers its URL and has its bound client load it again.
package com.tencent.sonic.sdk

class SonicEngine private constructor() {

    fun createSession(url: String, config: SonicSessionConfig): SonicSession = SonicSession(url)

    companion object {
        private var instance: SonicEngine? = null

        /** Called once by the host app before any page asks for a session. */
        @JvmStatic
        fun createInstance(): SonicEngine = instance ?: SonicEngine().also { instance = it }

        @JvmStatic
        fun getInstance(): SonicEngine = checkNotNull(instance) { "SonicEngine.createInstance was not called" }
    }
}
