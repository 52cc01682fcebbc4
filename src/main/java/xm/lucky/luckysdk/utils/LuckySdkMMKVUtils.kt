package xm.lucky.luckysdk.utils

import android.content.Context

import xm.lucky.luckysdk.LuckySdk

/**
 * The SDK's key-value store. MMKV's native library loads only on Android devices, so the values
 * are kept in the platform's SharedPreferences, file "lucky_sdk".
 */
object LuckySdkMMKVUtils {

    @JvmStatic
    fun get(): LuckySdkMMKVUtils = this

    fun putString(key: String, value: String?) {
        LuckySdk.application.getSharedPreferences("lucky_sdk", Context.MODE_PRIVATE)
            .edit().putString(key, value).apply()
    }
}
