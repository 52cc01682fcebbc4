/*
 * Signs a user in through WeChat and binds that account on the server. authWechat checks that
 * WeChat is installed and asks the share library for profile data. On success it passes the fields
 * to requestBindWechat, which posts them and, when an access token comes back, keeps it in
 * LuckySdk and in MMKV. Cancellation, request failure, a missing token and used-up retries all end
 * in authWechatFailed. One retry counter on this singleton is shared by every call.
 */
package xm.lucky.luckysdk.utils

import android.app.Activity
import android.text.TextUtils

import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import xm.lucky.luckysdk.LuckySdk
import xm.lucky.luckysdk.R
import xm.lucky.luckysdk.common.LuckySdkSensorDataUtils
import xm.lucky.luckysdk.common.LuckySdkUrlManager
import xm.lucky.luckysdk.web.http.LuckySdkAuthResponse
import xm.lucky.luckysdk.web.http.LuckySdkRequestUtil

object LuckySdkWeChatHelper {

    private const val MAX_RETRY_COUNT = 3
    /**
     * Counts retries after errors; complete, cancel and final failure reset it to 0. Two
     * overlapping calls share it.
     */
    private var mRetryCount = 0

    /**
     * Callers get exactly one of these for each finished attempt.
     */
    interface BindWeChatCallback {
        fun authWeChatSuccess()

        fun authWechatFailed()
    }

    interface ToastCallback {
        fun toast(resId: Int)
    }

    fun authWechat(
        activity: Activity,
        toastCallback: ToastCallback?,
        bindWeChatCallback: BindWeChatCallback?
    ) {
        LuckySdkSensorDataUtils.sensorNewOneFunnel("点击【微信登录】")
        // Stops early with a toast; neither BindWeChatCallback method is called in this case.
        if (!UMShareAPI.get(LuckySdk.application).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
            toastCallback?.toast(R.string.lucky_sdk_toast_platform_not_install)
            return
        }
        UMShareAPI.get(LuckySdk.application).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, object :
            UMAuthListener {
            override fun onComplete(platform: SHARE_MEDIA, action: Int, data: MutableMap<String, String>) {
                mRetryCount = 0
                // Missing keys become empty strings, so the bind request is still sent with blank
                // fields.
                val uid = data["uid"] ?: ""
                val openid = data["openid"] ?: ""
                val nickname = data["name"] ?: ""
                val genderName = data["gender"] ?: ""
                val iconUrl = data["iconurl"] ?: ""
                // Server expects "1" for male, "2" for female, "0" otherwise
                val gender = when (genderName) {
                    "男" -> "1"
                    "女" -> "2"
                    else -> "0"
                }

                requestBindWechat(uid, nickname, openid, gender, iconUrl, bindWeChatCallback)
                // Runs right after the bind request is started and does not wait for its response;
                // it removes the stored WeChat authorization.
                UMShareAPI.get(LuckySdk.application).deleteOauth(activity, SHARE_MEDIA.WEIXIN, null)
            }

            override fun onCancel(platform: SHARE_MEDIA, action: Int) {
                mRetryCount = 0
                toastCallback?.toast(R.string.lucky_sdk_toast_authorization_cancel)
                bindWeChatCallback?.authWechatFailed()
            }

            override fun onError(platform: SHARE_MEDIA, action: Int, throwable: Throwable) {
                // Retry authorization up to MAX_RETRY_COUNT times before reporting failure
                if (mRetryCount < MAX_RETRY_COUNT) {
                    mRetryCount++
                    authWechat(activity, toastCallback, bindWeChatCallback)
                } else {
                    mRetryCount = 0
                    toastCallback?.toast(R.string.lucky_sdk_toast_authorization_fail)
                    bindWeChatCallback?.authWechatFailed()
                    LuckySdkSensorDataUtils.sensorNewOneFunnel("微信登录页-失败")
                }
            }

            override fun onStart(platform: SHARE_MEDIA) {
            }

        })
    }


    private fun requestBindWechat(
        uid: String, nickname: String, openid: String,
        gender: String, iconUrl: String,
        bindWeChatCallback: BindWeChatCallback?
    ) {

        LuckySdkRequestUtil.post(LuckySdkUrlManager.getBindWechatUrl(),
            LuckySdkAuthResponse::class.java,
            {
                it["unionId"] = uid
                it["nickname"] = nickname
                it["appOpenid"] = openid
                it["gender"] = gender
                it["avatarUrl"] = iconUrl

            }, {
                // Success needs a non-null result, non-null data and a non-empty accessToken;
                // anything less is reported as failure.
                if (it.getOrDefault(null) != null && it.getOrDefault(null).data != null && !TextUtils.isEmpty(
                        it.getOrDefault(null).data.accessToken
                    )
                ) {
                    LuckySdk.accessToken = it.getOrDefault(null).data.accessToken
                    // Saved under "access_token", so other code can read the token back later.
                    LuckySdkMMKVUtils.get().putString("access_token", it.getOrDefault(null).data.accessToken)
                    bindWeChatCallback?.authWeChatSuccess()
                } else {
                    bindWeChatCallback?.authWechatFailed()
                }
            }, {
                // Handles the request's error path. The caller gets no toast here, only the
                // failure callback.
                bindWeChatCallback?.authWechatFailed()
            })
    }
}
