package com.zallerex.infrastructure.map.mid

import com.zallerex.infrastructure.location.Location

/**
 * Holds the position and its index; alpha, zIndex and priority go to StyledOverlay, whose setters
 * forward changes to the attached view.
 */
class PointOverlay(
  data: Any,
  val location: Location,
  val index: Int,
  alpha: Int,
  zIndex: Int,
  priority: Int
) : StyledOverlay<MapControl>(data, alpha, zIndex, priority)
