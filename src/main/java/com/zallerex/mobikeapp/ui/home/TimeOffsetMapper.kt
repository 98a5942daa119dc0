/*
 * Shifts each timer value by one plus a fixed corrected time, e.g. with 120, -1 maps to 120.
 */
package com.zallerex.mobikeapp.ui.home

import io.reactivex.functions.Function

internal class TimeOffsetMapper(private val correctedTime: Long) : Function<Long, Long> {
    override fun apply(it: Long): Long {
        return offset(it)
    }

    fun offset(it: Long): Long {
        return it + 1 + correctedTime
    }
}
