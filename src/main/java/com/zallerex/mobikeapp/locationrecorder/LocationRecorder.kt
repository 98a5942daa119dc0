/*
 * Its single member hands out the distance as a preference-backed subject that can be read and
 * observed.
 */
package com.zallerex.mobikeapp.locationrecorder

import com.zallerex.rxjava.PreferenceDefaultSubject

/**
 * Records the locations of a ride; the distance covered so far is kept across restarts.
 */
interface LocationRecorder {
    fun getDistance(): PreferenceDefaultSubject<Double>
}
