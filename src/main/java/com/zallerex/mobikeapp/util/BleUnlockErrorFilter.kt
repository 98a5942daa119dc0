/*
 * Predicate over errors that is true only for BleUnlockException and its subclasses, and false for
 * any other Throwable.
 */
package com.zallerex.mobikeapp.util

import com.zallerex.mobikeapp.api.BleUnlockException
import io.reactivex.functions.Predicate

object BleUnlockErrorFilter : Predicate<Throwable> {
    override fun test(it: Throwable): Boolean {
        return it is BleUnlockException
    }
}
