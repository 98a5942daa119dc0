/*
 * Picks which of three marker renderers draws a given map item. Each renderer is built once with
 * the same image loader provider.
 */
package com.zallerex.mobikeapp.minibus.map

import com.zallerex.android.app.PicassoProvider
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.minibus.map.model.MiniBusMarkerInfo
import com.zallerex.mobikeapp.minibus.map.model.MiniBusMarkerStationInfo
import com.zallerex.mobikeapp.minibus.map.model.MiniBusStartEndMarkerRenderer
import com.zallerex.mobikeapp.minibus.map.model.MiniBusStationMarkerRenderer
import com.zallerex.mobikeapp.minibus.map.model.MiniBusStationUpDownMarkerRenderer
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory

class MiniBusMarkerFactory constructor(loaderProvider: PicassoProvider) {

    private val busMarkerAdapter = MiniBusStartEndMarkerRenderer(loaderProvider)
    private val stationMarkerAdapter = MiniBusStationMarkerRenderer(loaderProvider)
    private val defaultMarkerAdapter = MiniBusStationUpDownMarkerRenderer(loaderProvider)

    /**
     * A MiniBusMarkerInfo maps to the start/end renderer. A station item maps to the station
     * renderer when its station value is 2 and to the up/down renderer otherwise, and any other
     * item maps to null. The generic type in the final cast is not checked at run time.
     */
    fun getAdapterFor(data: NearbyItem): MapItemFactory<NearbyItem>? {
        return when (data) {
            is MiniBusMarkerInfo -> busMarkerAdapter
            is MiniBusMarkerStationInfo -> when (data.station) {
                2 -> stationMarkerAdapter
                else -> defaultMarkerAdapter
            }
            else -> null
        } as? MapItemFactory<NearbyItem>
    }
}
