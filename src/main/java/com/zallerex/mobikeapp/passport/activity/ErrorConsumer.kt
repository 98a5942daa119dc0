/*
 * Routes any Throwable it receives to ErrorHandler.showErrorToast, so an error appears as a toast.
 */
package com.zallerex.mobikeapp.passport.activity

import com.zallerex.mobikeapp.ui.ErrorHandler
import io.reactivex.functions.Consumer

internal object ErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        ErrorHandler.showErrorToast(t)
    }
}
