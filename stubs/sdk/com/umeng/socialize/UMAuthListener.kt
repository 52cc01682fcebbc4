// Plain stand-in of the UMeng sign-in service (not served here): told how a sign-in request ended.
package com.umeng.socialize

import com.umeng.socialize.bean.SHARE_MEDIA

interface UMAuthListener {
    fun onStart(share_media: SHARE_MEDIA)

    fun onComplete(share_media: SHARE_MEDIA, action: Int, mutableMap: MutableMap<String, String>)

    fun onError(share_media: SHARE_MEDIA, action: Int, throwable: Throwable)

    fun onCancel(share_media: SHARE_MEDIA, action: Int)
}
