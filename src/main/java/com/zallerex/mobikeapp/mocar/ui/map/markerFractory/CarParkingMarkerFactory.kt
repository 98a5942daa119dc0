/*
 * Routes each NearbyItem to a marker factory: parking locations get the return-space icon factory,
 * cars get the car factory, and any other item yields null. Both delegate factories are built once
 * per instance and reused on every call.
 */
package com.zallerex.mobikeapp.mocar.ui.map.markerFractory

import com.zallerex.android.app.PicassoProvider
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.mocar.data.MocarCarInfo
import com.zallerex.mobikeapp.mocar.data.MocarParkingLocation
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory

internal class CarParkingMarkerFactory(imageProvider: PicassoProvider) : MarkerFactory {

    private val parkingFactory = ParkingReturnMarkerFactory(imageProvider)
    private val carFactory = CarMarkerFactory(imageProvider)

    override fun createMarker(data: NearbyItem): MapItemFactory<NearbyItem>? {
        val factory = when (data) {
            is MocarParkingLocation -> parkingFactory
            is MocarCarInfo -> carFactory
            else -> null
        }

        return factory as? MapItemFactory<NearbyItem>
    }
}
