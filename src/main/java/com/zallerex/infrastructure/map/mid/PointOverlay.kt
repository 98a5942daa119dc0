package com.zallerex.infrastructure.map.mid

import com.zallerex.infrastructure.location.Location

/**
 * Holds the position and the circle's radius; the stroke and fill go to StyledOverlay, whose setters
 * forward changes to the attached view.
 */
class PointOverlay(
  data: Any,
  val location: Location,
  val radius: Int,
  strokeColor: Int,
  strokeWidth: Int,
  fillColor: Int
) : StyledOverlay<MapControl>(data, strokeColor, strokeWidth, fillColor)
