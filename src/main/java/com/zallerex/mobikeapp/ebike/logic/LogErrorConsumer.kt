/*
 * Error consumer that only writes the throwable to the debug log. It is used for one-shot fence
 * fetches.
 */
package com.zallerex.mobikeapp.ebike.logic

import io.reactivex.functions.Consumer
import timber.log.Timber

internal object LogErrorConsumer : Consumer<Throwable> {
	override fun accept(t: Throwable) {
        logError(t)
    }

    private fun logError(t: Throwable) {
        Timber.d(t)
    }
}
