/*
 * Pairs a location with its resolved address and a PoiInfo, which may be null.
 */
package com.zallerex.infrastructure.map

import com.baidu.middleware.search.PoiInfo
import com.zallerex.infrastructure.location.Location

data class ReverseGeoCodeResult2(
        val location: Location,
        val address: String,
        val poiInfo: PoiInfo?
)
