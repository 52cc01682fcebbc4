// Plain stand-in of the Sonic web session engine, which no registry serves: it keeps no cache and
// preloads nothing. A session only remembers its URL and has its bound client load it again.
package com.tencent.sonic.sdk

class SonicEngine private constructor() {

    private val runningSessions = HashMap<String, SonicSession>()

    /** Null while a session for url is still running: that one has to be destroyed first. */
    fun createSession(url: String, config: SonicSessionConfig): SonicSession? =
        if (url in runningSessions) null else SonicSession(url).also { runningSessions[url] = it }

    internal fun removeSession(session: SonicSession) {
        runningSessions.remove(session.url, session)
    }

    companion object {
        private var instance: SonicEngine? = null

        /** Called once by the host app before any page asks for a session. */
        @JvmStatic
        fun createInstance(): SonicEngine = instance ?: SonicEngine().also { instance = it }

        @JvmStatic
        fun getInstance(): SonicEngine = checkNotNull(instance) { "SonicEngine.createInstance was not called" }
    }
}
