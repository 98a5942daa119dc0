/*
 * Adds stroke width, stroke colour and fill colour to an overlay. Each setter records the value
 * first, then updates the view if one is attached.
 */
package com.zallerex.infrastructure.map.mid

open class StyledOverlay<T : MapSettings>(data: Any, strokeColor: Int, strokeWidth: Int, fillColor: Int) : MapOverlay2<T>(data) {
  var strokeWidth = strokeWidth
    set(value) {
      field = value
      view?.setStrokeWidth(value)
    }
  var fillColor = fillColor
    set(value) {
      field = value
      view?.setFillColor(value)
    }
  var strokeColor = strokeColor
    set(value) {
      field = value
      view?.setStrokeColor(value)
    }
}
