/*
 * Serves as a shared RxJava error consumer: any Throwable it receives from a subscription is shown
 * as an error toast.
 */
package com.zallerex.mobikeapp.wallet

import com.zallerex.mobikeapp.ui.ErrorHandler.showErrorToast
import io.reactivex.functions.Consumer

internal object ErrorReporter : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        reportError(t)
    }

    private fun reportError(error: Throwable) {
        showErrorToast(error)
    }
}
