package com.zallerex.infrastructure.location.meituanimpl

import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.validate

/**
 * Used when a location is restored from preferences: it is marked stale because it comes from an
 * earlier fix, then validated again.
 */
internal object LocationConverter : (Location) -> Location {
    override fun invoke(input: Location): Location {
        return input
            .copy(isStale = true)
            .validate()
    }
}
