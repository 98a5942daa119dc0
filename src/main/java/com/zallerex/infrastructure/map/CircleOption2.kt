package com.zallerex.infrastructure.map

/**
 * The circle drawn around a marker: fill and stroke colours, its radius and the stroke's width in
 * pixels.
 */
data class CircleOption2(
        @JvmField val fillColor: Int,
        @JvmField val strokeColor: Int,
        @JvmField val radius: Int,
        @JvmField val strokeSize: Int
)
