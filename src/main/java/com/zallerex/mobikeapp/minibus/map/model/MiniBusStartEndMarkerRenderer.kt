/*
 * Builds start and end markers for minibus routes from MiniBusMarkerInfo. It loads one of two
 * drawables through the given Picasso instance and reports a fixed, density-scaled size and anchor
 * offset to MapItemFactory.
 */
package com.zallerex.mobikeapp.minibus.map.model

import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory
import com.squareup.picasso.RequestCreator

open class MiniBusStartEndMarkerRenderer(imageProvider: PicassoProvider) : MapItemFactory<MiniBusMarkerInfo>(imageProvider) {

    /**
     * Computed once per instance as units times getDensity(), plus 0.5, then truncated, so it
     * rounds; density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    private val iconWidth = (getDensity() * 10 + 0.5f).toInt()
    private val iconHeight = (getDensity() * 10 + 0.5f).toInt()
    private val anchorOffset = (getDensity() * 5 + 0.5f).toInt()
    private val iconScale = 1.0f

    /**
     * selected is ignored.
     */
    override fun createRequestCreator(data: MiniBusMarkerInfo, selected: Boolean): RequestCreator = if (data.isStart)
        imageProvider.picasso.load(R.drawable.mini_bus_map_start)
    else
        imageProvider.picasso.load(R.drawable.mini_bus_map_end)

    override val width: Int get() = iconWidth

    override val height: Int get() = iconHeight

    override val offset: Int get() = anchorOffset

    override val scale: Float get() = iconScale
}
