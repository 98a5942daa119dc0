/*
 * Logs each received throwable at debug level through Timber and does nothing else with it.
 */
package com.zallerex.mobikeapp.ui.maintab

import io.reactivex.functions.Consumer
import timber.log.Timber

/** Error reporting */
internal object ThrowableLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) = logThrowable(e)

    private fun logThrowable(e: Throwable) {
        Timber.d(e)
    }
}
