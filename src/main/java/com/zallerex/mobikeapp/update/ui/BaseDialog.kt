/*
 * Base for the update dialogs: it keeps the creating context, only shows while that context is a
 * live Activity, and swallows exceptions from show and dismiss.
 */
package com.zallerex.mobikeapp.update.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context

open class BaseDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    private var context: Context? = context

    protected fun getDialogContext(): Context? {
        return context
    }

    /**
     * False for a non-Activity context or for an Activity that is finishing.
     */
    private fun isActivityAlive(): Boolean {
        return context != null && context is Activity && (context as? Activity)?.isFinishing == false
    }

    override fun show() {
        if (!isActivityAlive()) return

        try {
            super.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
