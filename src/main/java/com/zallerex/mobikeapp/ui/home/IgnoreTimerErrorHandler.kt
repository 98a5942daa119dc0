/*
 * Consumer that takes any Throwable and discards it; the short-ride timer uses it as its error
 * callback.
 */
package com.zallerex.mobikeapp.ui.home

import io.reactivex.functions.Consumer

internal object IgnoreTimerErrorHandler : Consumer<Throwable> {

    private fun ignoreError(e: Throwable) {
    }

    override fun accept(e: Throwable) {
        ignoreError(e)
    }
}
