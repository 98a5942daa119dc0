package com.zallerex.infrastructure.map.mid

// Markers are ordered by angle (a larger angle gives a lower z-index); other layers use fixed levels
internal object OverlayZOrder {
fun zIndexFor(angle: Double, overlay: MapLayer) = when {
  // Fixed levels order non-marker layers below markers: control -1, navigator -2, route -3.
  overlay is MapControl -> -1
  // Marker formula: angle 0 gives 1073741823, angle 90 gives 500, so a larger angle means a lower
  // z-index.
  overlay is MapNavigator -> -2
  (overlay is MapOverlay) -> 1073741823 - (angle / 90 * 2147482647 / 2).toInt()
  (overlay is MapRoute) -> -3
  else -> 1073741823 - (angle / 90 * 2147482647 / 2).toInt()
}
}
