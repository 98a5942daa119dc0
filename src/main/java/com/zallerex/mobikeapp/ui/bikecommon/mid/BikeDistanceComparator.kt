/*
 * Sorts red-packet areas by their distance from one fixed bike's location, in ascending order, so
 * the nearest area comes first.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.RedPacketAreaInfo

class BikeDistanceComparator(private val bikeInfo: BikeInfo) : Comparator<RedPacketAreaInfo> {
    override fun compare(o1: RedPacketAreaInfo, o2: RedPacketAreaInfo): Int {
        val distance1 = bikeInfo.location.distance(o1.location)
        val distance2 = bikeInfo.location.distance(o2.location)
        return compareValues(distance1, distance2)
    }
}
