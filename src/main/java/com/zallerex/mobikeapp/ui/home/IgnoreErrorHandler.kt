/*
 * Consumer that takes any Throwable and discards it; the penalty prefetch uses it as a no-op Rx
 * error callback.
 */
package com.zallerex.mobikeapp.ui.home

import io.reactivex.functions.Consumer

internal object IgnoreErrorHandler : Consumer<Throwable> {

    private fun ignoreError(e: Throwable) {
    }

    override fun accept(e: Throwable) {
        ignoreError(e)
    }
}
