/*
 * Enumerates the WGS84 and GCJ02 coordinate systems with integer values 0 and 1, and toString
 * delegates to the companion's serialize.
 */
package com.zallerex.infrastructure.location

enum class CoordinateType(override val value: Int) : org.snailya.kotlinparsergenerator.b {
    WGS84(0), GCJ02(1);

    override fun toString(): String {
        return Companion.serialize(this)
    }

    companion object : org.snailya.kotlinparsergenerator.c_2<CoordinateType>(
            arrayOf(CoordinateType.WGS84, CoordinateType.GCJ02), CoordinateType.WGS84)
}
