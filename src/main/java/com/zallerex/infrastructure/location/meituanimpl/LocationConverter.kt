/*
 * Copies a Location with stale set to true and returns the result of LocationServices.validate on
 * that copy.
 */
package com.zallerex.infrastructure.location.meituanimpl

import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices

internal object LocationConverter : (Location) -> Location {
    override fun invoke(input: Location): Location {
        return LocationServices.validate(input
            .copy(stale = true))
    }
}
