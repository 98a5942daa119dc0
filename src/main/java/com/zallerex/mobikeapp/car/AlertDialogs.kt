/*
 * Two helpers build a two-button dialog through AlertHost.alert, and showAlertDialog also sets a
 * title. The positive button calls the callback's onStart and the negative button calls onStop.
 * Both return the dialog that alert gives back.
 */
package com.zallerex.mobikeapp.car

import android.support.v7.app.AlertDialog
import com.zallerex.android.app.AlertHost
import com.zallerex.android.app.MessageAction

fun showConfirmDialog(context: AlertHost, message: String, positiveText: Int, negativeText: Int, onRideBLEBluetoothCheckCallback: ToggleCallback?): AlertDialog {
    return context.alert(message = message,
            positiveButton = MessageAction(
                    positiveText,
                    {
                        // With a null callback, this safe call makes the button do nothing beyond
                        // the dialog's own handling.
                        onRideBLEBluetoothCheckCallback?.onStart()
                    }),
            negativeButton = MessageAction(
                    negativeText,
                    {
                        onRideBLEBluetoothCheckCallback?.onStop()
                    })
    )
}

fun showAlertDialog(context: AlertHost, title: String, message: String, positiveText: Int, negativeText: Int, onRideBLEBluetoothCheckCallback: ToggleCallback?): AlertDialog {
    // Title and message are passed by position, so their order must match alert's first two
    // parameters.
    return context.alert(title, message,
            positiveButton = MessageAction(
                    positiveText,
                    {
                        onRideBLEBluetoothCheckCallback?.onStart()
                    }),
            negativeButton = MessageAction(
                    negativeText,
                    {
                        onRideBLEBluetoothCheckCallback?.onStop()
                    })
    )
}
