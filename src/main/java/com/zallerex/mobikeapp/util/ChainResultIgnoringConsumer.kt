/*
 * Success consumer for Unit-valued streams that does nothing with the value.
 */
package com.zallerex.mobikeapp.util

import io.reactivex.functions.Consumer

object ChainResultIgnoringConsumer : Consumer<Unit> {
    override fun accept(t: Unit) = Unit
}
