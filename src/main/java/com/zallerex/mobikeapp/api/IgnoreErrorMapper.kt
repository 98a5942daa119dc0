/*
 * Maps every throwable to Unit; the error itself is discarded.
 */
package com.zallerex.mobikeapp.api

import io.reactivex.functions.Function

internal object IgnoreErrorMapper : Function<Throwable, Unit> {
    override fun apply(t: Throwable) {
    }
}
