/*
 * Adds two builders to AlertHost that pass their arguments by name to its alert and return the
 * dialog it builds.
 */
package com.zallerex.android.app

import android.content.DialogInterface
import android.support.v7.app.AlertDialog

/**
 * An alert with one button that closes it: [confirmed] as its positive button, or
 * [cancelActions] as its negative one. Neither back nor a touch outside dismisses it.
 */
fun AlertHost.alert(
    title: CharSequence,
    message: CharSequence,
    confirmed: MessageAction? = null,
    cancelActions: MessageAction? = null
): AlertDialog = alert(title = title, message = message, positiveButton = confirmed, negativeButton = cancelActions)

/**
 * An alert with [btn1] as its positive button and [btn2] as its negative one; [cancelable] also
 * rules a touch outside. Without [autoDismiss] a button runs its action and the dialog stays open.
 */
fun AlertHost.showAlertDialog(
    title: CharSequence,
    message: CharSequence,
    btn1: MessageAction?,
    btn2: MessageAction?,
    cancelable: Boolean,
    autoDismiss: Boolean
): AlertDialog = alert(title = title, message = message, positiveButton = btn1, negativeButton = btn2,
    cancelable = cancelable, canceledOnTouchOutside = cancelable).apply {
    if (!autoDismiss) {
        // A listener set on the button view takes the place of the dialog's own handler, which is
        // the one that dismisses, so the action runs and the dialog stays; a button without an
        // action keeps its handler.
        btn1?.let { b -> getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener { b.action() } }
        btn2?.let { b -> getButton(DialogInterface.BUTTON_NEGATIVE)?.setOnClickListener { b.action() } }
    }
}
