package xm.lucky.luckysdk

import android.app.Application

import xm.lucky.luckysdk.common.LuckySdkUrlManager

/**
 * The lucky SDK's global state: the application it runs in, the signed-in user's access token and
 * whether the page is told the keyboard height. The host app calls init once on start.
 */
object LuckySdk {

    lateinit var application: Application

    var accessToken: String? = null

    private var needSendKeyboardHeight = false

    /** serverAddress is the base address of the SDK's server, e.g. "http://127.0.0.1:8080". */
    @JvmStatic
    fun init(application: Application, serverAddress: String, needSendKeyboardHeight: Boolean) {
        this.application = application
        this.needSendKeyboardHeight = needSendKeyboardHeight
        LuckySdkUrlManager.baseUrl = serverAddress.trimEnd('/')
    }

    @JvmStatic
    fun isNeedSendKeyboardHeight(): Boolean = needSendKeyboardHeight
}
