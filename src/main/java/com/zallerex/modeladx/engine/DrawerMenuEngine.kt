/*
 * Serves the drawer menu placement two ways: the last valid menu kept by its source, or a fresh
 * fetch paired with its record info.
 */
package com.zallerex.modeladx.engine

import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.http.AdxRecordInfo
import com.zallerex.modeladx.http.DrawerMenuInfo
import io.reactivex.Single

/**
 * The drawer's menu entries from the ad service, kept until they expire.
 */
class DrawerMenuEngine : DrawerMenuSource(BusinessType.Zallerex, Placement.DrawerMenu) {

    /** The menu kept from the last fetch; null when none is kept or it has expired. */
    fun getCachedMenu(): DrawerMenuInfo? = getValidMenuInfo()

    /** Fetches the menu; null when the service has none for the drawer. */
    fun observeMenu(): Single<Pair<DrawerMenuInfo?, AdxRecordInfo?>> =
            fetchDrawerMenu().map {
                // An empty answer gives a pair of two nulls. Otherwise the record is the menu's
                // own recordInfo.
                val info = it.toNullable()
                Pair(info, info?.recordInfo)
            }
}
