package com.zallerex.infrastructure.map.mid

import com.zallerex.infrastructure.location.Location

/**
 * Priority is always 0 here; strokeBitmap, width and color are read-only.
 */
class PolylineOverlay(
  data: Any,
  val route: List<Location>,
  alpha: Int,
  zIndex: Int,
  val strokeBitmap: String,
  val width: Int,
  val color: Int
) : StyledOverlay<MapRoute>(data, alpha, zIndex, 0)
