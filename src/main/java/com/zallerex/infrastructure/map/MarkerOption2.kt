/*
 * Describes one marker to place: an image request, its anchor point and location, optional circle
 * or polygon range overlays, and flags for caching, animation and selection, plus an arbitrary
 * data payload that travels with it.
 */
package com.zallerex.infrastructure.map

import com.zallerex.infrastructure.location.Location
import com.squareup.picasso.RequestCreator

/**
 * @property circleOption 范围标志
 * @property polygonOption 多边形范围标志
 */

data class MarkerOption2(val load: RequestCreator,
                         val anchorX: Float, val anchorY: Float,
                         val cache: Boolean,
                         val circleOption: CircleOption2? = null,
                         val polygonOption: PolygonOption2? = null,
                         val animateMarker: Boolean = false,
                         val location: Location,
                         val data: Any,
                         val canSelected: Boolean = false
) {
    /**
     * Lists every constructor property in declaration order under the label MarkerOption.
     */
    override fun toString(): String {
        return "MarkerOption(load=$load, anchorX=$anchorX, anchorY=$anchorY, cache=$cache, circleOption=$circleOption, polygonOption=$polygonOption, animateMarker=$animateMarker, location=$location, data=$data, canSelected=$canSelected)"
    }
}
