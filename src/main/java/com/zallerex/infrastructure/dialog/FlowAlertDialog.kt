/*
 * An AlertDialog that implements DialogController for a dialog queue. showIn shows it and then
 * calls the optional show listener. dismiss tells the dismiss listener before the dialog closes,
 * so a queue can move on to the next dialog.
 */
package com.zallerex.infrastructure.dialog

import android.content.Context

/**
 * 可以有序返回，有序显示
 */
open class FlowAlertDialog(context: Context, themeResId: Int) : android.support.v7.app.AlertDialog(context, themeResId), DialogController {
    private var dismissListener: DismissListener? = null
    private var showListener: ShowListener? = null
    private var cancelable: Boolean = true

    constructor(context: Context) : this(context, 0)

    override fun setCancelable(cancelable: Boolean) {
        super.setCancelable(cancelable)
        this.cancelable = cancelable
    }

    override fun dismiss() {
        // The listener runs before super.dismiss, so isDialogShowing still returns true inside it.
        dismissListener?.onDismiss(this)
        super.dismiss()
    }

    fun setShowListener(listener: ShowListener?) {
        showListener = listener
    }

    override fun showIn(context: Context) {
        show()
        // The show listener runs right after show(), only when shown through showIn.
        showListener?.onShow(this)
    }

    override fun isDialogShowing(): Boolean {
        return this.isShowing
    }

    override fun setDismissListener(listener: DismissListener?) {
        dismissListener = listener
    }
}
