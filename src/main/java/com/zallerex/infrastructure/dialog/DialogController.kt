/*
 * Three calls: show in a context, ask whether it is showing, and set a dismissal callback, which
 * may be null.
 */
package com.zallerex.infrastructure.dialog

import android.content.Context

/**
 * A dialog that [DialogFlowMananger] shows one at a time: it shows itself, tells whether it is
 * showing and calls the listener back when it is dismissed.
 */
interface DialogController {
    fun showIn(context: Context)

    fun isDialogShowing(): Boolean

    fun setDismissListener(listener: DismissListener?)
}
