package com.zallerex.android.app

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
