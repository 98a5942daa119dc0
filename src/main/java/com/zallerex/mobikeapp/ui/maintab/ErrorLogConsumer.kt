/*
 * Logs each received throwable at info level through Timber, with no user-visible effect.
 */
package com.zallerex.mobikeapp.ui.maintab

import io.reactivex.functions.Consumer
import timber.log.Timber

internal object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) = logError(e)

    private fun logError(e: Throwable) {
        Timber.i(e)
    }
}
