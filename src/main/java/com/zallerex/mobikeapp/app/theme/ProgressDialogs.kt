/*
 * Declares the dialogs a screen provides on top of AlertHost: progress dialogs, their dismissal,
 * and a bottom sheet. The no-argument overloads pass blockingProgressDialogDefaultText to the text
 * overloads, so implementers supply only that text and the abstract overloads.
 */
package com.zallerex.mobikeapp.app.theme

import android.support.design.widget.BottomSheetDialog
import android.view.View
import com.zallerex.android.app.AlertHost
import com.zallerex.android.app.MessageAction

interface ProgressDialogs : AlertHost {
    /**
     * Shows a blocking progress dialog with the default text.
     */
    fun blockingProgressDialog() {
        blockingProgressDialog(blockingProgressDialogDefaultText)
    }

    fun blockingProgressDialog(text: String,
                               cancelable: Boolean = true)

    /**
     * A call that gives only text and cancelable resolves to the shorter overload above, because
     * Kotlin prefers the candidate that fills in fewer defaults.
     */
    fun blockingProgressDialog(text: String,
                               cancelable: Boolean = true, dismissOnTouch: Boolean = true)

    fun dismissProgressDialog()

    /**
     * The default text used by [blockingProgressDialog] and [cancellableProgressDialog].
     */
    val blockingProgressDialogDefaultText: String

    /**
     * Shows a cancellable progress dialog with the default text.
     */
    fun cancellableProgressDialog() {
        cancellableProgressDialog(blockingProgressDialogDefaultText)
    }

    fun cancellableProgressDialog(
        text: String,
        cancelable: Boolean = true,
        callback: () -> Unit = {})

    /**
     * Returns the built dialog so the caller can keep it. By default it is not cancelable, but
     * back and outside touch are enabled.
     */
    fun bottomSheet(
            title: CharSequence = "", message: CharSequence = "",
            view: View? = null,
            positive: MessageAction? = null, cancelable: Boolean = false,
            negative: MessageAction? = null,
            neutral: MessageAction? = null,
            cancelOnBack: Boolean = true,
            cancelOnTouch: Boolean = true,
            onDismiss: Runnable? = null): BottomSheetDialog
}
