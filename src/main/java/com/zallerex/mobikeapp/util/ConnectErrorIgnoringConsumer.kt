/*
 * Drops any Throwable given to it, with no logging or rethrow.
 */
package com.zallerex.mobikeapp.util

import io.reactivex.functions.Consumer

object ConnectErrorIgnoringConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) = Unit
}
