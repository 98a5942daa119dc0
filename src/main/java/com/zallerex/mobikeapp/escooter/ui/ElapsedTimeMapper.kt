package com.zallerex.mobikeapp.escooter.ui

import io.reactivex.functions.Function

/**
 * Turns ticker counts into a displayed duration by adding the starting offset.
 */
internal class ElapsedTimeMapper(private val offset: Long) : Function<Long, Long> {
    override fun apply(it: Long): Long {
        return offsetBy(it)
    }

    // The ticker starts with a -1 seed, so the first value equals the offset itself
    fun offsetBy(step: Long): Long {
        // With an offset of 5000, the seed -1 gives 5000 and tick 0 gives 5001; each tick adds 1
        // to the offset.
        return step + 1L + offset
    }
}
