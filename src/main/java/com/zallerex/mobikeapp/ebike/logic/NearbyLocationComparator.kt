/*
 * A predicate over location and number pairs that is true only when the new location lies strictly
 * under 500 meters from the last one and both numbers are equal.
 */
package com.zallerex.mobikeapp.ebike.logic

import com.zallerex.infrastructure.location.Location

private object NearbyLocationComparator : (Pair<Location, Long>, Pair<Location, Long>) -> Boolean {
    override fun invoke(last: Pair<Location, Long>, now: Pair<Location, Long>): Boolean =
            isNearby(last, now)

    private fun isNearby(last: Pair<Location, Long>, now: Pair<Location, Long>): Boolean =
            last.first.distance(now.first) < REFRESH_GLOBAL_MAP_METERS
                    && last.second == now.second
}

/**
 * The comparison is strict, so a distance of exactly 500 meters counts as not nearby.
 */
private const val REFRESH_GLOBAL_MAP_METERS = 500f
