/*
 * Groups a bike's type, id and location into one immutable value.
 */
package com.zallerex.mobikeapp.data

import com.zallerex.infrastructure.location.Location

data class RedPacketBikeInfo(
        val biketype: BikeType,
        val bikeid: String,
        val location: Location
)
