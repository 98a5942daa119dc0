/*
 * Location error callback: shows the location-failure toast and prints the stack trace;
 * requestLock passes it as the error branch of the location request.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R

internal object LocationErrorHandler : (Throwable) -> Unit {

    fun showLocationError(error: Throwable) {
        showToast(R.string.zallerex_location_get_error)
        error.printStackTrace()
    }

    override fun invoke(error: Throwable) {
        showLocationError(error)
    }
}
