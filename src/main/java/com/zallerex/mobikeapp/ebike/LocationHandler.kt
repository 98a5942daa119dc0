/*
 * Takes a geocode result, tags its location with a coordinate type based on region and Baidu
 * country code, and publishes the tagged copy through LocationProvider.
 */
package com.zallerex.mobikeapp.ebike

import com.zallerex.infrastructure.location.CoordinateType
import com.zallerex.infrastructure.location.EvilTransform
import com.zallerex.infrastructure.location.LocationProvider
import com.zallerex.infrastructure.map.GeoCodeResult
import io.reactivex.functions.Consumer

object LocationHandler : Consumer<GeoCodeResult> {
    override fun accept(t: GeoCodeResult) {
        handleLocation(t)
    }

    fun handleLocation(result: GeoCodeResult) {
        val location = result.location
        // The outside-China check is negated here, so this flag is true for points inside China.
        val insideChina = EvilTransform.isOutsideChina(location.latitude, location.longitude).run { !this }
        // Only points outside China with a non-zero Baidu country code keep WGS84
        val type = if (location.baiduCountryCode == "0" || insideChina)
            // For example, a point outside China whose country code is "0" still gets GCJ02.
            CoordinateType.GCJ02
        else CoordinateType.WGS84
        LocationProvider.publishLocation(location.copy(type = type))
    }
}
