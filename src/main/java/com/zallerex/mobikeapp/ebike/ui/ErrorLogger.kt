/*
 * Rx error consumer that logs each throwable at verbose level through Timber.
 */
package com.zallerex.mobikeapp.ebike.ui

import io.reactivex.functions.Consumer
import timber.log.Timber

internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) = logError(t)

    fun logError(error: Throwable) = Timber.v(error)
}
