/*
 * Picks the marker factory for a NearbyItem: parking locations map to the car-count badge factory,
 * cars to the car factory, anything else to null. The cast to MapItemFactory<NearbyItem> is
 * unchecked under erasure, so a null result comes only from the when.
 */
package com.zallerex.mobikeapp.mocar.ui.map.markerFractory

import com.zallerex.android.app.PicassoProvider
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.mocar.data.MocarCarInfo
import com.zallerex.mobikeapp.mocar.data.MocarParkingLocation
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory

internal class MocarMarkerFactory(imageProvider: PicassoProvider) : MarkerFactory {

    private val parkingFactory = ParkingCountMarkerFactory(imageProvider)
    private val carFactory = CarMarkerFactory(imageProvider)
    private val openCityFactory = OpenCityMarkerFactory(imageProvider)

    override fun createMarker(data: NearbyItem): MapItemFactory<NearbyItem>? {
        val factory = when (data) {
            is MocarParkingLocation -> parkingFactory
            is MocarCarInfo -> carFactory
            else -> null
        }

        return factory as? MapItemFactory<NearbyItem>
    }

}
