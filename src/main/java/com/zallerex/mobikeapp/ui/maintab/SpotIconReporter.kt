/*
 * Sends one main-page REQUEST action to the ad tracker for every map resource in the received
 * list, in list order. An empty list reports nothing.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.adx.AdxTracker
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.http.MapResourceInfo
import io.reactivex.functions.Consumer

/** AdX: 地图上的图标 */
internal object SpotIconReporter : Consumer<List<MapResourceInfo>> {
    override fun accept(it: List<MapResourceInfo>) =
            reportSpotIcons(it)

    private fun reportSpotIcons(it: List<MapResourceInfo>) {
        // The scan icon placement is reported as a BUTTON entity, and every other spot id as an
        // ICON.
        for(i in it.indices) {
            AdxTracker.reportMainPageAction(it[i].spotId,
                FrontEnd.ActionType.REQUEST,
                if(it[i].spotId == Placement.ScanIcon.code)
                    FrontEnd.EntityType.BUTTON
                else FrontEnd.EntityType.ICON)
        }
    }

}
