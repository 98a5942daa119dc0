/*
 * RxJava error consumer that passes each throwable on to ErrorHandler.ignoreAction, which decides
 * what happens to it.
 */
package com.zallerex.mobikeapp.ebike

import com.zallerex.mobikeapp.ui.ErrorHandler
import io.reactivex.functions.Consumer

object ErrorReporter : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        reportError(t)
    }

    fun reportError(e: Throwable) {
        ErrorHandler.ignoreAction.invoke(e)
    }
}
