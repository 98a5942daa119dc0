/*
 * Passes every received throwable to ErrorHandler to show an error toast, with no logging or
 * filtering of its own.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.mobikeapp.ui.ErrorHandler
import io.reactivex.functions.Consumer

/** Error handling */
internal object ErrorReporter : Consumer<Throwable> {
    override fun accept(e: Throwable) = handleError(e)

    private fun handleError(e: Throwable) {
        ErrorHandler.showErrorToast(e)
    }
}
