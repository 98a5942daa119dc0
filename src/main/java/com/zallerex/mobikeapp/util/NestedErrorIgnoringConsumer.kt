/*
 * Error consumer that takes any Throwable and drops it without side effects.
 */
package com.zallerex.mobikeapp.util

import io.reactivex.functions.Consumer

object NestedErrorIgnoringConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) = Unit
}
