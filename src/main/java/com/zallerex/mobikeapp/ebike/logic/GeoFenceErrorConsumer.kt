/*
 * An Rx error consumer for geofence checks that shows the user a toast and writes a fixed error
 * line to the log.
 */
package com.zallerex.mobikeapp.ebike.logic

import com.zallerex.android.getAppResources
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.ui.ErrorHandler
import io.reactivex.functions.Consumer
import timber.log.Timber

private object GeoFenceErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        showGeoFenceError(throwable)
    }

    private fun showGeoFenceError(throwable: Throwable) {
        // If ErrorHandler has no message for this throwable, the generic location-error string is
        // shown instead.
        val errorMessage = ErrorHandler.getErrorMessage(throwable)
                ?: getAppResources().getString(R.string.zallerex_location_get_error)
        showToast(errorMessage)
        Timber.e("checkGeoFence error ")
    }
}
