package com.zallerex.infrastructure.location

import android.graphics.Point
import android.graphics.Rect

/**
 * Calculates the bounds around a location based on given list of locations. Bounds always have the
 * smallest area possible whilst have its center the given location.
 */
fun boundsAround(locations: List<Location>, center: Location): Pair<Location, Location> {
    //empty list, early return
    if (locations.isEmpty()) return Pair(center, center)

    // Start at the opposite infinities so the first location always replaces every extreme.
    var maxLatitude = Double.NEGATIVE_INFINITY
    var minLatitude = Double.POSITIVE_INFINITY
    var minLongitude = Double.POSITIVE_INFINITY
    var maxLongitude = Double.NEGATIVE_INFINITY

    //Find the min and max lat and long (position coordinate system)
    locations.forEach { loc ->
        val (latitude, longitude) = loc
        maxLatitude = Math.max(maxLatitude, latitude)
        minLatitude = Math.min(minLatitude, latitude)
        minLongitude = Math.min(minLongitude, longitude)
        maxLongitude = Math.max(maxLongitude, longitude)
    }

    //Since bounds' center must be the given location, use the max distance away from given
    //location as maybe most bounds
    val latitudeDiff = Math.max(
            Math.abs(center.latitude - maxLatitude),
            Math.abs(center.latitude - minLatitude)
    )
    // The half-width is the farthest longitude on either side, so the box stays centered; e.g.
    // center 10 with longitudes 8 and 15 gives 5, spanning 5 to 15.
    val longitudeDiff = Math.max(
            Math.abs(center.longitude - minLongitude),
            Math.abs(center.longitude - maxLongitude)
    )

    // North-west uses the larger latitude and the smaller longitude, matching the upper left
    // corner.
    val northWest = Location(
            center.latitude + latitudeDiff,
            center.longitude - longitudeDiff,
            center.coordinateType
    )
    val southEast = Location(
            center.latitude - latitudeDiff,
            center.longitude + longitudeDiff,
            center.coordinateType
    )
    // Both corners take the center's coordinate type, whatever types the listed locations carry.
    return Pair(northWest, southEast)


}

/**
 * Calculates the total length of given path
 */
fun pathLength(locations: List<Location>): Double {
    // An empty or single-point path has no segments, so its length is zero.
    if (locations.size < 2) return 0.0

    // Sums each consecutive pair once; for n points that is n - 1 distances.
    return locations.zipWithNext().sumByDouble { (a, b) -> a.distance(b) }
}

/**
 * Calculate the bounding box of given locations. The Pair of locations are map bounds in coordinate
 * system, i.e. the first would be on the upper left corner and the second on the lower right corner.
 * @throws IllegalArgumentException if given list is empty
 */
fun boundingBox(locations: List<Location>): Pair<Location, Location> {
    // With an empty list the extremes would stay infinite, so the call is rejected instead.
    if (locations.isEmpty()) throw IllegalArgumentException("Cannot be empty")

    // The first location's coordinate type is applied to both corners; the others are not checked.
    val coordinateType = locations[0].coordinateType

    var maxLatitude = Double.NEGATIVE_INFINITY
    var minLatitude = Double.POSITIVE_INFINITY
    var minLongitude = Double.POSITIVE_INFINITY
    var maxLongitude = Double.NEGATIVE_INFINITY

    //Find the min and max lat and long (position coordinate system)
    locations.forEach { loc ->
        val (latitude, longitude) = loc
        maxLatitude = Math.max(maxLatitude, latitude)
        minLatitude = Math.min(minLatitude, latitude)
        minLongitude = Math.min(minLongitude, longitude)
        maxLongitude = Math.max(maxLongitude, longitude)
    }

    // The first corner is upper left (max latitude, min longitude) and the second lower right.
    return Pair(Location(maxLatitude, minLongitude, coordinateType),
            Location(minLatitude, maxLongitude, coordinateType))
}

/**
 * This helper method projects the locations on map, minimum area rectangle around
 */
fun projectBounds(outer: Point, inner: Rect, topLeft: Location, bottomRight: Location): Pair<Location, Location> {

    // Degrees per pixel along each axis of the inner rectangle; a zero-height or zero-width
    // rectangle divides by zero.
    val latitudePerPixel = (topLeft.latitude - bottomRight.latitude) / (inner.bottom - inner.top)
    val longitudePerPixel = (bottomRight.longitude - topLeft.longitude) / (inner.right - inner.left)
    //There might be loss of location area. Choose the bigger value among the two scales
    val scale = Math.max(longitudePerPixel, latitudePerPixel)

    // Grows the box outward by the outer margins at one shared scale, so the result covers the
    // whole outer area.
    val top = topLeft.latitude + scale * inner.top
    val left = topLeft.longitude - scale * inner.left
    // outer.y minus inner.bottom is the pixel margin below the inner rectangle; e.g. 1000 - 900 at
    // 0.001 per pixel lowers the bottom by 0.1.
    val bottom = bottomRight.latitude - scale * (outer.y - inner.bottom)
    val right = bottomRight.longitude + scale * (outer.x - inner.right)

    return Pair(
            Location(top, left, topLeft.coordinateType),
            Location(bottom, right, topLeft.coordinateType)
    )
}
