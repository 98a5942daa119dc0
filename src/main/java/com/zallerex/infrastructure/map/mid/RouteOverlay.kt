package com.zallerex.infrastructure.map.mid

import com.zallerex.infrastructure.location.Location

/**
 * Route overlay with style values; priority is passed through, unlike PolylineOverlay.
 */
class RouteOverlay(
  data: Any,
  val route: List<Location>,
  alpha: Int,
  zIndex: Int,
  priority: Int
) : StyledOverlay<MapNavigator>(data, alpha, zIndex, priority)
