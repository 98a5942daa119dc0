/*
 * Turns a Location into a copy marked stale, passed through LocationServices.validate, so the
 * value it returns is never flagged as fresh.
 */
package com.zallerex.infrastructure.location.tencentimpl

import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices

object LocationConverter : Function1<Location, Location> {
    override fun invoke(location: Location): Location {
        return location.run {
            LocationServices
                    .validate(copy(stale = true))
        }
    }
}
