package com.zallerex.infrastructure.map.mid

import com.zallerex.infrastructure.location.Location

/**
 * An area bounded by the route, with style values; its fill colour is passed through, unlike
 * PolylineOverlay.
 */
class RouteOverlay(
  data: Any,
  val route: List<Location>,
  strokeColor: Int,
  strokeWidth: Int,
  fillColor: Int
) : StyledOverlay<MapNavigator>(data, strokeColor, strokeWidth, fillColor)
