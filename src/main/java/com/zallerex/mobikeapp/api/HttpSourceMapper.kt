/*
 * Maps any tick value to an UnlockMessage tagged "http", ignoring the number.
 */
package com.zallerex.mobikeapp.api

import io.reactivex.functions.Function

internal object HttpSourceMapper : Function<Long, UnlockMessage> {
    override fun apply(time: Long): UnlockMessage = UnlockMessage("http")
}
