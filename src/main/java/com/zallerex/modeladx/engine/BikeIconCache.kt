/*
 * Fetches the bike-icon ad list and keeps the latest usable entries in infoMap, keyed by
 * operateType, for callers to look up.
 */
package com.zallerex.modeladx.engine

import android.support.v4.util.ArrayMap
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.http.AdxInfo
import io.reactivex.Single
import timber.log.Timber

/**
 * 车子图标更新
 */
class BikeIconCache(business: BusinessType = BusinessType.Bike) : AdxDataSource(business, Placement.BikeIcon) {

    val infoMap = ArrayMap<Int, AdxInfo>()

    /** The same [infoMap], as the map's marker factories name it. */
    val adxMap: ArrayMap<Int, AdxInfo>
        get() = infoMap

    /**
     * The list is emitted unchanged, including entries left out of the map. A null result emits
     * null and leaves the map untouched.
     */
    fun fetchIcons(): Single<List<AdxInfo>?> {
        Timber.d("update bike icon")
        return fetchAdxInfoList().map {
            val list = it.toNullable()
            if (list != null) {
                updateInfoMap(list)
            }
            it.toNullable()
        }

    }

    private fun updateInfoMap(list: List<AdxInfo>) {
        // An empty list also keeps the previous map, so the earlier icons stay available. Entries
        // with neither icon nor clickIcon are skipped, and when operateType repeats, the last
        // entry wins.
        if (list.isNotEmpty()) {
            infoMap.clear()
            list.forEach {
                if (it.icon.isEmpty() && it.clickIcon.isEmpty()) {
                    return@forEach
                }
                infoMap.put(it.operateType, it)
            }
        }
    }
}
