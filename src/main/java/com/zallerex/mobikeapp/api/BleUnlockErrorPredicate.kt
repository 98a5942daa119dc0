/*
 * Predicate that passes only throwables that are BleUnlockException; every other error type yields
 * false.
 */
package com.zallerex.mobikeapp.api

import io.reactivex.functions.Predicate

internal object BleUnlockErrorPredicate : Predicate<Throwable> {
    override fun test(throwable: Throwable): Boolean {
        return throwable is BleUnlockException
    }
}
