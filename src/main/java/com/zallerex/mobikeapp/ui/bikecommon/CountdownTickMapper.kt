/*
 * Turns a tick count into the count remaining: with total 10, tick 0 gives 9 and tick 9 gives 0.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import io.reactivex.functions.Function

internal class CountdownTickMapper(
    private val total: Long
) : Function<Long, Long> {

    override fun apply(t: Long): Long {
        return remainingCount(t)
    }

    private fun remainingCount(tick: Long): Long {
        return total - tick - 1
    }
}
