/*
 * An Rx error consumer that only logs the throwable at verbose level through Timber, so the error
 * goes no further.
 */
package com.zallerex.mobikeapp.ebike.logic

import io.reactivex.functions.Consumer
import timber.log.Timber

internal object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        logError(error)
    }

    private fun logError(throwable: Throwable) {
        Timber.v(throwable)
    }
}
