/*
 * RxJava error consumer that logs each throwable through Timber at info level.
 */
package com.zallerex.mobikeapp.ebike

import io.reactivex.functions.Consumer
import timber.log.Timber

object ErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logError(t)
    }

    fun logError(e: Throwable) {
        Timber.i(e)
    }
}
