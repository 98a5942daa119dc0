/*
 * Accepts any Throwable and returns at once, so the error is silently dropped.
 */
package com.zallerex.mobikeapp.util

import io.reactivex.functions.Consumer

object ErrorIgnoringConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) = Unit
}
