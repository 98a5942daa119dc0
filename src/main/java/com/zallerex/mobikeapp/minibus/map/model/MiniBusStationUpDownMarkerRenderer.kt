/*
 * Builds larger up/down station markers for minibus routes. The station value picks one of two
 * drawables loaded through Picasso, and size and anchor are three times those of the plain station
 * marker.
 */
package com.zallerex.mobikeapp.minibus.map.model

import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory
import com.squareup.picasso.RequestCreator

open class MiniBusStationUpDownMarkerRenderer(imageProvider: PicassoProvider) : MapItemFactory<MiniBusMarkerStationInfo>(imageProvider) {

    private val iconWidth = (getDensity() * 30 + 0.5f).toInt()
    private val iconHeight = (getDensity() * 30 + 0.5f).toInt()
    /**
     * The offset is half the icon size; density 2.0 gives 30*2+0.5 = 60.5, so 60 px icons, and a
     * 30 px offset.
     */
    private val anchorOffset = (getDensity() * 15 + 0.5f).toInt()
    private val iconScale = 1.0f

    /**
     * Only station 0 gets the up drawable; any other value, negatives included, gets the down one.
     */
    override fun createRequestCreator(data: MiniBusMarkerStationInfo, selected: Boolean): RequestCreator = if (data.station == 0)
        imageProvider.picasso.load(R.drawable.mini_bus_map_station_up)
    else
        imageProvider.picasso.load(R.drawable.mini_bus_map_station_down)

    override val width: Int get() = iconWidth

    override val height: Int get() = iconHeight

    override val offset: Int get() = anchorOffset

    override val scale: Float get() = iconScale
}
