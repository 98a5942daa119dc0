/*
 * Drops every Throwable. Passed as onError, it keeps errors away from RxJava's global error
 * handler.
 */
package com.zallerex.mobikeapp.util

import io.reactivex.functions.Consumer

object ChainErrorIgnoringConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) = Unit
}
