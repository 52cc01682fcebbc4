// Stand-in of the app's server, which isn't here: a small HTTP server on this machine's loopback
// (the JDK's com.sun.net.httpserver), started by the start command and the tests. It serves the
// lucky page, binds WeChat accounts (one account and access token per unionId) and records the
// new-user award claims, all in memory.
package appserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import org.json.JSONObject

import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID

class AppServer private constructor(port: Int) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val profiles = HashMap<String, JSONObject>()
    private val tokens = HashMap<String, String>()
    private var awardClaims = 0

    /** The address to give the app, e.g. "http://127.0.0.1:41234". */
    val address: String
        get() = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/lucky/index.html") { answer(it, 200, "text/html", PAGE) }
        server.createContext("/lucky-account/api/wechat/bind") { exchange ->
            val profile = JSONObject(exchange.requestBody.bufferedReader().readText())
            val unionId = profile.optString("unionId")
            if (unionId.isBlank()) {
                answer(exchange, 200, "application/json", """{"code":1,"msg":"unionId is required"}""")
            } else {
                val token = synchronized(this) {
                    profiles[unionId] = profile
                    tokens.getOrPut(unionId) { UUID.randomUUID().toString() }
                }
                answer(exchange, 200, "application/json", """{"code":0,"data":{"accessToken":"$token"}}""")
            }
        }
        server.createContext("/callshow-account/api/point/new_three_award") { exchange ->
            val claims = synchronized(this) { ++awardClaims }
            answer(exchange, 200, "application/json", """{"code":0,"data":{"claims":$claims}}""")
        }
        server.start()
    }

    /** The profile last bound under unionId, or null. */
    @Synchronized
    fun profile(unionId: String): JSONObject? = profiles[unionId]

    @get:Synchronized
    val awardClaimCount: Int
        get() = awardClaims

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange, status: Int, type: String, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        private const val PAGE =
            "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Lucky</title></head><body>" +
                "<p>Lucky</p><script>function sendKeyboardHeight(h){} function replayGameMusic(){}" +
                " function bindWechatSuccess(){} function bindWechatFailed(){} function onBackPressed(){}" +
                " Obraren.postEvent(1);</script></body></html>"

        /** Starts a server on port of the loopback; 0 takes any free port. */
        @JvmStatic
        fun start(port: Int = 0): AppServer = AppServer(port)
    }
}
