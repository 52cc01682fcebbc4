package xm.lucky.luckysdk.web.http

import com.blankj.utilcode.util.ThreadUtils
import com.google.gson.Gson

import org.json.JSONObject

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object LuckySdkRequestUtil {

    /**
     * POSTs the params that fillParams puts in as a JSON object to url, off the main thread, and
     * parses the answer into clazz. success or failure (an HTTP error or a network failure) is
     * called on the main thread.
     */
    fun <T> post(
        url: String,
        clazz: Class<T>,
        fillParams: (MutableMap<String, Any?>) -> Unit,
        success: (LuckySdkResult<T>) -> Unit,
        failure: (Throwable) -> Unit
    ) {
        val body = JSONObject(HashMap<String, Any?>().also(fillParams) as Map<*, *>).toString()
        ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<LuckySdkResult<T>>() {
            override fun doInBackground(): LuckySdkResult<T> {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use { it.write(body.toByteArray()) }
                    if (connection.responseCode !in 200..299) {
                        throw IOException("HTTP ${connection.responseCode} from $url")
                    }
                    val answer = connection.inputStream.bufferedReader().use { it.readText() }
                    return LuckySdkResult(Gson().fromJson(answer, clazz))
                } finally {
                    connection.disconnect()
                }
            }

            override fun onSuccess(result: LuckySdkResult<T>) = success(result)

            override fun onFail(t: Throwable) = failure(t)
        })
    }
}
