/*
 * Error consumer that takes any Throwable and returns without side effects or rethrowing.
 */
package com.zallerex.mobikeapp.util

import com.zallerex.mobikeapp.api.BleUnlockException
import io.reactivex.functions.Consumer

object BleErrorCheckConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        (t is BleUnlockException)
    }
}
