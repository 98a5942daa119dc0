/*
 * Receives the shown dialog, so one listener can serve several dialogs.
 */
package com.zallerex.infrastructure.dialog

/**
 * Called when a [FlowAlertDialog] is shown.
 */
interface ShowListener {
    fun onShow(dialog: DialogController)
}
