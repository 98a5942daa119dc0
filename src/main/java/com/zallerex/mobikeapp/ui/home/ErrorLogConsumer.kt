/*
 * Logs any stream error as a Timber warning, serving as AdCardHolder's login-subscription error
 * handler.
 */
package com.zallerex.mobikeapp.ui.home

import io.reactivex.functions.Consumer
import timber.log.Timber

object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        logError(error)
    }

    private fun logError(it: Throwable) {
        Timber.w(it)
    }

}
