package com.obraren.callshow.util

import unnamed.ResponseConsumer
import unnamed.ResponseResult

import xm.lucky.luckysdk.common.LuckySdkUrlManager
import xm.lucky.luckysdk.web.http.LuckySdkRequestUtil

object RequestUtil {

    /**
     * POSTs params to path on the app's server, off the main thread, and hands the answer, parsed
     * into clazz, or the failure to consumer on the main thread.
     */
    @JvmStatic
    fun <T> post(path: String, clazz: Class<T>, params: Map<String, Any?>?, consumer: ResponseConsumer<ResponseResult>) {
        LuckySdkRequestUtil.post(LuckySdkUrlManager.baseUrl + path, clazz, { map -> params?.let(map::putAll) },
            { consumer.accept(ResponseResult(it.getOrDefault(null), null)) },
            { consumer.accept(ResponseResult(null, it.toString())) })
    }
}
