/*
 * Chooses the icon for a parking location where a car can be returned: the normal return image
 * while capacity exceeds parkingCount, otherwise the disabled one. Only the request creator is
 * overridden here.
 */
package com.zallerex.mobikeapp.mocar.ui.map.markerFractory

import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.mocar.data.MocarParkingLocation
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory
import com.squareup.picasso.RequestCreator

internal open class ParkingReturnMarkerFactory(imageProvider: PicassoProvider)
    : MapItemFactory<MocarParkingLocation>(imageProvider) {

    val baseSize = (56 * getDensity() + 0.5f).toInt()
    val largeSize = (56 * getDensity() + 0.5f).toInt()
    val smallSize = (32 * getDensity() + 0.5f).toInt()

    // The icon is a square of baseSize anchored at its bottom centre.
    override val width get() = baseSize
    override val height get() = baseSize
    override val offset = 0

    override val scale = 1f

    override fun createRequestCreator(data: MocarParkingLocation, selected: Boolean): RequestCreator {
        // The comparison is strict: capacity 10 with 10 cars parked counts as full and gets the
        // disabled icon, while 10 with 9 stays open.
        return if (data.capacity > data.parkingCount) {
            imageProvider.picasso.load(R.drawable.mocar_parking_place_return_car)
        } else {
            imageProvider.picasso.load(R.drawable.mocar_parking_place_return_car_disable)
        }
    }

}
