/*
 * Marker overlay whose rotation, location and bitmap setters store each value and forward it to
 * the attached view. refresh asks that view to reset.
 */
package com.zallerex.infrastructure.map.mid

import com.zallerex.infrastructure.location.Location

abstract class MarkerOverlay(
  data: Any,
  location: Location,
  private val draggable: Boolean,
  bitmapData: MarkerBitmapData
) : MapOverlay2<MapOverlay>(data) {

  var rotation: Float = 0F
    set(value) {
      field = value
      view?.setRotation(value)
    }

  var location: Location = location
    set(value) {
      field = value
      view?.setLocation(value)
    }

  var bitmapData = bitmapData
    set(value) {
      field = value
      view?.setBitmapData(value)
    }

  fun refresh() {
    view?.reset()
  }
}
