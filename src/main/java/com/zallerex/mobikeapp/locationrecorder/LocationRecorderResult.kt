/*
 * Serializable bundle of a track key, its recorded entries, and total distance.
 */
package com.zallerex.mobikeapp.locationrecorder

import java.io.Serializable

data class LocationRecorderResult(
        val key: String,
        val route: MutableList<LocationRecorderEntry>,
        val distance: Double
) : Serializable
