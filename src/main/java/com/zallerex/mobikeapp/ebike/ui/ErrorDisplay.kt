/*
 * Rx error consumer that passes each throwable to ErrorHandler.ignoreAction, usable directly as an
 * onError handler.
 */
package com.zallerex.mobikeapp.ebike.ui

import com.zallerex.mobikeapp.ui.ErrorHandler
import io.reactivex.functions.Consumer

internal object ErrorDisplay : Consumer<Throwable> {
    override fun accept(t: Throwable) = showError(t)

    fun showError(error: Throwable) = ErrorHandler.ignoreAction(error)
}
