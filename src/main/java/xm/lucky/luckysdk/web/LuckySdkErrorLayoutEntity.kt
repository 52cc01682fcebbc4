package xm.lucky.luckysdk.web

import xm.lucky.luckysdk.R

/** The layout shown over the page when it fails to load, and the id of its reload control. */
class LuckySdkErrorLayoutEntity {
    val layoutRes: Int = R.layout.lucky_sdk_layout_error
    val reloadId: Int = R.id.lucky_sdk_btn_reload
}
