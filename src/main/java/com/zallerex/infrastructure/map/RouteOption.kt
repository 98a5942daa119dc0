/*
 * Describes one route by its duration in seconds, its distance and its path points.
 */
package com.zallerex.infrastructure.map

import com.zallerex.infrastructure.location.Location

data class RouteOption(
        val durationInSeconds: Int,
        val distance: Int,
        val path: List<Location>
)
