package com.zallerex.infrastructure.map.mid

/**
 * Style values stored on the overlay, so they survive when the view is recreated, and are pushed
 * to the view when one is attached.
 */
open class StyledOverlay<T : MapSettings>(data: Any, alpha: Int, zIndex: Int, priority: Int) : MapOverlay2<T>(data) {
  var zIndex = zIndex
    set(value) {
      field = value
      view?.setRotationAngle(value)
    }
  var priority = priority
    set(value) {
      field = value
      view?.setZoomLevel(value)
    }
  var alpha = alpha
    set(value) {
      field = value
      view?.setTilt(value)
    }
}
