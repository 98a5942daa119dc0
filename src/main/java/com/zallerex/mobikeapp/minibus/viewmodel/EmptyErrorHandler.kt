/*
 * An Rx error consumer that discards every Throwable, so failed streams end silently.
 */
package com.zallerex.mobikeapp.minibus.viewmodel

import io.reactivex.functions.Consumer

internal object EmptyErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        onError(t)
    }

    private fun onError(t: Throwable) {
    }
}
