package xm.lucky.luckysdk.common

/** Addresses on the SDK's server; baseUrl is the server address that LuckySdk.init was given. */
object LuckySdkUrlManager {

    var baseUrl: String = ""

    @JvmStatic
    fun getMainUrl(): String = "$baseUrl/lucky/index.html"

    @JvmStatic
    fun getBindWechatUrl(): String = "$baseUrl/lucky-account/api/wechat/bind"
}
