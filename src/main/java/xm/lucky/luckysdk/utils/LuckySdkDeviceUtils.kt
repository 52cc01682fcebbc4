/*
 * Reads device, system and app details from Android framework APIs and utilcode helpers through
 * one stateless singleton. Most getters turn failures into an empty string or 0 instead of
 * throwing. The two phone identifiers are guarded in different ways: getImei catches any
 * exception, while getImsi checks READ_PHONE_STATE before calling.
 */
package xm.lucky.luckysdk.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.view.View

import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.PhoneUtils

import java.util.Locale

object LuckySdkDeviceUtils {

    /**
     * 获取AndroidID
     */
    @JvmStatic
    fun getAndroidId(context: Context): String {
        return try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            // The stack trace is printed, and the caller receives an empty string instead of an
            // exception.
            e.printStackTrace()
            ""
        }
    }

    /**
     * 返回设备品牌
     */
    @JvmStatic
    val deviceBrand: String
        get() = Build.BRAND

    /**
     * 返回手机分辨率
     */
    @JvmStatic
    fun getPhoneResolution(context: Context): String {
        val width = context.resources.displayMetrics.widthPixels
        val height = context.resources.displayMetrics.heightPixels
        // Uses the current display metrics in pixels, so rotating the device swaps the values, for
        // example 1080*2340 versus 2340*1080.
        return String.format("%d*%d", width, height)
    }

    /**
     * 操作系统语言
     */
    @JvmStatic
    val systemLanguage: String
        get() {
            val locale = Locale.getDefault()
            // Gives the language code of the JVM default locale, for example "en", without the
            // country.
            return locale.language
        }

    /**
     * 获取手机型号
     */
    @JvmStatic
    val systemModel: String
        get() = Build.MODEL

    /**
     * 获取系统的版本
     */
    @JvmStatic
    val systemVersion: String
        get() = Build.VERSION.RELEASE

    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    @JvmStatic
    fun getVersionCode(context: Context): Int {
        try {
            val manager = context.packageManager
            val info = manager.getPackageInfo(context.packageName, 0)
            return info.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Reached only when the package lookup fails, so 0 marks an unknown version.
        return 0
    }

    /**
     * 获取版本号名称
     */
    @JvmStatic
    fun getVersionName(context: Context): String {
        try {
            val manager = context.packageManager
            val info = manager.getPackageInfo(context.packageName, 0)
            // Prefixes the name with "v", so a versionName of 1.2.3 becomes "v1.2.3".
            return String.format("v%s", info.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 获取安卓操作系统版本号
     */
    fun getAndroidVersion(): Int {
        return Build.VERSION.SDK_INT
    }

    /**
     * 返回手机的IMEI
     * 需要手机状态权限
     */
    @SuppressLint("MissingPermission")
    fun getImei(): String {
        return try {
            // Any exception, including a permission failure, is swallowed and reported as an empty
            // string.
            PhoneUtils.getIMEI()
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 返回SIM卡的IMSI
     * 需要手机状态权限
     */
    @SuppressLint("MissingPermission")
    fun getImsi(): String {
        // Unlike getImei, this checks the permission first rather than catching the failure.
        return if (PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            PhoneUtils.getIMSI()
        } else {
            ""
        }
    }

    /**
     * 返回系统属性 http.agent
     */
    fun getUserAgentString(): String {
        return System.getProperty("http.agent")
    }

    fun hideVirtualButton(activity: Activity?) {
        if (activity == null) return
        // Replaces all existing UI visibility flags with sticky immersive mode and a hidden
        // navigation bar; a null activity is ignored.
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

}
