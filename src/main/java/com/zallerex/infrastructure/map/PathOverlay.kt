/*
 * Base type for a path drawn through a list of locations.
 */
package com.zallerex.infrastructure.map

import com.zallerex.infrastructure.location.Location

abstract class PathOverlay(private val points: List<Location>) {

}
