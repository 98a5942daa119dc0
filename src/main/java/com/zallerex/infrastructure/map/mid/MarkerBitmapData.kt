/*
 * Describes a marker image: the bitmap request, the anchor point and the cache flag, plus
 * show-animation and top flags. Only top can change.
 */
package com.zallerex.infrastructure.map.mid

import com.zallerex.glide.BitmapRequestData

data class MarkerBitmapData(
  val load: BitmapRequestData,
  val anchorX: Float,
  val anchorY: Float,
  val cache: Boolean,
  val animateShow: Boolean = false,
  var top: Boolean = false
) {
  override fun toString() =
    "MapMarkerBitmapData(load=$load, anchorX=$anchorX, anchorY=$anchorY, cache=$cache, animateShow=$animateShow, isTop=$top)"
}
