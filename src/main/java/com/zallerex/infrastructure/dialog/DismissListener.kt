/*
 * The dismissed controller is passed back, so one listener can serve several.
 */
package com.zallerex.infrastructure.dialog

/**
 * Called when a [DialogController] is dismissed.
 */
interface DismissListener {
    fun onDismiss(alert: DialogController)
}
