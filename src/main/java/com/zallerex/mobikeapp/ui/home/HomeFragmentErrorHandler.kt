/*
 * An RxJava error consumer that passes each throwable to ErrorHandler.ignoreAction; accept
 * forwards to reportError.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.mobikeapp.ui.ErrorHandler
import io.reactivex.functions.Consumer

internal object HomeFragmentErrorHandler : Consumer<Throwable> {

    override fun accept(error: Throwable) = reportError(error)

    fun reportError(e: Throwable) {
        ErrorHandler.ignoreAction(e)
    }
}
