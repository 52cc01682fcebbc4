// Plain stand-in of the UMeng sign-in service (not served here): the sign-in platforms and the
// package of each platform's app.
package com.umeng.socialize.bean

enum class SHARE_MEDIA(val appPackage: String) {
    WEIXIN("com.tencent.mm")
}
