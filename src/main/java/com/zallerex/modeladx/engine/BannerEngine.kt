/*
 * Fetches the ad for the drawer placement and hands it back with its record info.
 */
package com.zallerex.modeladx.engine

import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.http.AdxInfo
import com.zallerex.modeladx.http.AdxRecordInfo
import io.reactivex.Single

/**
 * The drawer's banner from the ad service.
 */
class BannerEngine : AdxDataSource(BusinessType.Zallerex, Placement.Drawer) {

    /** Fetches the banner; null when the service has none for the drawer. */
    fun observeBanner(): Single<Pair<AdxInfo?, AdxRecordInfo?>> =
            fetchAdxInfo().map {
                // None becomes null on both sides of the pair, since the record comes from the
                // info.
                val info = it.toNullable()
                Pair(info, info?.recordInfo)
            }
}
