// Plain stand-in of the Sonic web session engine (not served): a session's settings, none kept.
package com.tencent.sonic.sdk

class SonicSessionConfig private constructor() {

    class Builder {
        fun build(): SonicSessionConfig = SonicSessionConfig()
    }
}
