/*
 * Serializable record pairing one Location with the millisecond timestamp it was logged.
 */
package com.zallerex.mobikeapp.locationrecorder

import com.zallerex.infrastructure.location.Location
import java.io.Serializable

data class LocationRecorderEntry(
        val location: Location,
        val timestamp: Long
) : Serializable
