package com.zallerex.infrastructure.map.mid

import com.zallerex.infrastructure.location.Location

/**
 * A line has no fill, so the fill colour is always 0 here; strokeBitmap, and the route's duration
 * (seconds) and distance (metres) that a route search sets, are read-only.
 */
class PolylineOverlay(
  data: Any,
  val route: List<Location>,
  strokeColor: Int,
  strokeWidth: Int,
  val strokeBitmap: String,
  val duration: Int,
  val distance: Int
) : StyledOverlay<MapRoute>(data, strokeColor, strokeWidth, 0)
