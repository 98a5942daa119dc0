/*
 * Non-draggable marker with an optional title; setting the title does not touch the view.
 */
package com.zallerex.infrastructure.map.mid

import com.zallerex.infrastructure.location.Location

class TitledMarkerOverlay(
  data: Any,
  location: Location,
  bitmapData: MarkerBitmapData
) : MarkerOverlay(data, location, false, bitmapData) {
  var title: String? = null
}
