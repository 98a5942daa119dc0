/*
 * Carries a mode number plus an optional nearby bike and parking place.
 */
package com.zallerex.mobikeapp.data

data class RedPacketModeInfo(
        var bikeInfo: NearbyInfo? = null,
        var parkingPlace: ParkingPlace? = null,
        val mode: Int
)
