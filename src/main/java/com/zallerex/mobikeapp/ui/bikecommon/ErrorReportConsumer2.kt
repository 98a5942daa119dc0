/*
 * Shows a toast for nullable throwables: a non-null error goes to ErrorHandler.showErrorToast, and
 * null does nothing.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.mobikeapp.ui.ErrorHandler
import io.reactivex.functions.Consumer

private object ErrorReportConsumer2 : Consumer<Throwable?> {
    override fun accept(throwable: Throwable?) {
        throwable?.let {
            ErrorHandler.showErrorToast(it)
        }
    }
}
