/*
 * Accepts the Unit success value of a stream and does nothing.
 */
package com.zallerex.mobikeapp.util

import io.reactivex.functions.Consumer

object ResultIgnoringConsumer : Consumer<Unit> {
    override fun accept(t: Unit) = Unit
}
