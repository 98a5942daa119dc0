/*
 * Builds minibus station markers from MiniBusMarkerStationInfo. It always loads the same station
 * drawable and reports a fixed, density-scaled size with an anchor offset of half that size.
 */
package com.zallerex.mobikeapp.minibus.map.model

import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory
import com.squareup.picasso.RequestCreator

open class MiniBusStationMarkerRenderer(imageProvider: PicassoProvider) : MapItemFactory<MiniBusMarkerStationInfo>(imageProvider) {

    /**
     * Uses the same rounding as the start/end renderer; density 2.0 gives 20 px icons and a 10 px
     * offset.
     */
    private val iconWidth = (getDensity() * 10 + 0.5f).toInt()
    private val iconHeight = (getDensity() * 10 + 0.5f).toInt()
    private val anchorOffset = (getDensity() * 5 + 0.5f).toInt()
    private val iconScale = 1.0f

    /**
     * Neither data nor selected is consulted, so every station marker looks alike.
     */
    override fun createRequestCreator(data: MiniBusMarkerStationInfo, selected: Boolean): RequestCreator = imageProvider.picasso.load(R.drawable.mini_bus_map_station)

    override val width: Int get() = iconWidth

    override val height: Int get() = iconHeight

    override val offset: Int get() = anchorOffset

    override val scale: Float get() = iconScale
}
