// Plain stand-in of the UMeng sign-in service (not served here). It signs nobody in by itself: a
// platform counts as installed when its app's package is on the device, and getPlatformInfo answers
// onError unless a test's own setPlatformAnswer gave it a signed-in profile or a cancel.
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import com.umeng.socialize.bean.SHARE_MEDIA

class UMShareAPI private constructor() {

    /** Per platform: the signed-in profile, or null when the user cancels. */
    private val answers = HashMap<SHARE_MEDIA, Map<String, String>?>()

    fun isInstall(activity: Activity, media: SHARE_MEDIA): Boolean = try {
        activity.packageManager.getPackageInfo(media.appPackage, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun getPlatformInfo(activity: Activity, media: SHARE_MEDIA, listener: UMAuthListener) {
        listener.onStart(media)
        when {
            !answers.containsKey(media) ->
                listener.onError(media, ACTION_GET_INFO, IllegalStateException("$media: not signed in"))
            answers[media] == null -> listener.onCancel(media, ACTION_GET_INFO)
            else -> listener.onComplete(media, ACTION_GET_INFO, HashMap(answers[media]!!))
        }
    }

    /** Forgets the platform's signed-in profile. */
    fun deleteOauth(activity: Activity, media: SHARE_MEDIA, listener: UMAuthListener?) {
        answers.remove(media)
        listener?.onComplete(media, ACTION_DELETE, HashMap())
    }

    /** For tests only: what the platform's sign-in answers, a profile or null for a cancel. */
    fun setPlatformAnswer(media: SHARE_MEDIA, profile: Map<String, String>?) {
        answers[media] = profile
    }

    companion object {
        private const val ACTION_DELETE = 1
        private const val ACTION_GET_INFO = 2
        private var instance: UMShareAPI? = null

        @JvmStatic
        fun get(context: Context): UMShareAPI =
            instance ?: UMShareAPI().also { instance = it }
    }
}
