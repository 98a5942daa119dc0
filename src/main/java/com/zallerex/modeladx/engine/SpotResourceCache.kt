/*
 * Fetches the drop, pin and scan icon resources for the Bike business and rebuilds resources,
 * keyed by spotId, on every emission.
 */
package com.zallerex.modeladx.engine

import android.support.v4.util.ArrayMap
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.http.MapResourceInfo
import io.reactivex.Single

class SpotResourceCache : AdxDataSource(BusinessType.Bike, Placement.DropIcon, Placement.PinIcon, Placement.ScanIcon) {
    val resources = ArrayMap<Int, MapResourceInfo>()

    fun fetchResources(): Single<List<MapResourceInfo>> {
        // Unlike BikeIconCache, the map is cleared even when the list is empty. A repeated spotId
        // keeps the last entry.
        return fetchResourceList().map {
            resources.clear()
            it.forEach {
                resources[it.spotId] = it
            }
            it
        }
    }
}
