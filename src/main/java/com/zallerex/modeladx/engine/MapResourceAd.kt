/*
 * Fetches the map resource list for the Card2 placement of the given business, exactly as
 * fetchResourceList emits it.
 */
package com.zallerex.modeladx.engine

import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.http.MapResourceInfo
import io.reactivex.Single

class MapResourceAd(business: BusinessType) : AdxDataSource(business, Placement.Card2) {
    fun fetch(): Single<List<MapResourceInfo>> {
        return fetchResourceList()
    }
}
