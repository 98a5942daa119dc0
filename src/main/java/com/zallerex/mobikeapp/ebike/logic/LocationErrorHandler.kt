/*
 * A callback for location failures that prints the stack trace, reports the throwable through the
 * app object, and shows the location-error toast.
 */
package com.zallerex.mobikeapp.ebike.logic

import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.android.app.androidApp

private object LocationErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        handleError(throwable)
    }

    private fun handleError(throwable: Throwable) {
        throwable.printStackTrace()
        androidApp.reportException(throwable)
        showToast(R.string.zallerex_location_get_error)
    }
}
