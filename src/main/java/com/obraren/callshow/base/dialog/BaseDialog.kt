package com.obraren.callshow.base.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View

/**
 * A dialog whose content is getLayoutId()'s layout, in a window of getDialogWidth() x
 * getDialogHeight() px. initView gets the content once the dialog first shows, so that it may
 * already dismiss the dialog.
 */
abstract class BaseDialog(activity: Activity) : Dialog(activity) {

    private var contentView: View? = null

    abstract fun getLayoutId(): Int

    abstract fun getDialogWidth(): Int

    abstract fun getDialogHeight(): Int

    abstract fun initView(view: View)

    override fun show() {
        super.show()
        if (contentView == null) {
            val view = layoutInflater.inflate(getLayoutId(), null)
            contentView = view
            setContentView(view)
            window?.setLayout(getDialogWidth(), getDialogHeight())
            initView(view)
        }
    }
}
