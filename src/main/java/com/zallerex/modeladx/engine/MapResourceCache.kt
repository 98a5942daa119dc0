package com.zallerex.modeladx.engine

import android.support.v4.util.ArrayMap
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.http.MapResourceInfo
import io.reactivex.Single

/**
 * Same as SpotResourceCache but for the Spock business, with bike icon and parking placements
 * added.
 */
class MapResourceCache : AdxDataSource(BusinessType.Spock, Placement.BikeIcon,
        Placement.BikeParking, Placement.DropIcon, Placement.PinIcon, Placement.ScanIcon) {
    val resources = ArrayMap<Int, MapResourceInfo>()

    /** The same [resources], by placement code, as the map's callers name them. */
    val resourceMap: ArrayMap<Int, MapResourceInfo>
        get() = resources

    fun resourceMap(): ArrayMap<Int, MapResourceInfo> = resources

    fun fetchResources(): Single<List<MapResourceInfo>> {
        return fetchResourceList().map {
            // Each fetch replaces the whole map, and duplicate spotIds keep the last entry.
            resources.clear()
            it.forEach {
                resources.put(it.spotId, it)
            }
            it
        }
    }
}
