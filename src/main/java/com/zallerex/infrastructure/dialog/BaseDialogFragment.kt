/*
 * A DialogFragment that implements DialogController. showIn adds it through the activity's support
 * FragmentManager and records that it was placed. Detaching clears that flag and fires the dismiss
 * listener, which is how a queue learns the dialog is gone.
 */
package com.zallerex.infrastructure.dialog

import android.content.Context
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity

/**
 * 基础 DialogFragment
 */
open class BaseDialogFragment : DialogFragment(), DialogController {

    private var dismissListener: DismissListener? = null
    /**
     * Tracks whether showIn placed the fragment, independent of dialog visibility; cleared on
     * detach.
     */
    private var shown = false

    override fun showIn(context: Context) {
        if (context is FragmentActivity) {
            // Only a FragmentActivity context can show it, and a fragment that is already added is
            // not shown again.
            if (!isAdded) {
                show(context.supportFragmentManager, toString())
                shown = true
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        shown = false
        dismissListener?.onDismiss(this)
    }

    override fun isDialogShowing(): Boolean {
        return shown
    }

    override fun dismiss() {
        super.dismiss()
    }

    /**
     * 设置隐藏的回调
     */
    override fun setDismissListener(listener: DismissListener?) {
        dismissListener = listener
    }
}
