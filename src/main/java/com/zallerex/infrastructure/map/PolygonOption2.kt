/*
 * Describes a polygon to draw. JvmOverloads lets Java callers omit strokeWidth, which defaults to
 * 1.0f.
 */
package com.zallerex.infrastructure.map

import com.zallerex.infrastructure.location.Location

data class PolygonOption2 @JvmOverloads constructor(
        /**多边形的点*/
        val points: List<Location>,
        /**边框颜色*/
        val borderColor: Int,
        /**填充物颜色*/
        var fillColor: Int,
        /**多边形边框厚度*/
        var strokeWidth: Float = 1.0f
)
