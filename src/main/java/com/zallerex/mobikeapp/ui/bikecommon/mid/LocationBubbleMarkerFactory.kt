/*
 * Builds the marker for LocationBubble items. Its icon is always the transparent drawable, sized
 * 68 dp square with an inset of half its width. Unlike the other factories, it keeps its own
 * selection flag.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.glide.BitmapRequestData
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.LocationBubble
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.ui.mapcommon.NearbyMarkerBuilder

class LocationBubbleMarkerFactory(activity: PicassoProvider) : NearbyMarkerBuilder<NearbyItem>(activity) {

    private val iconSize = (getDensity() * 68 + 0.5f).toInt()

    private val markerSize = (getDensity() * 68 + 0.5f).toInt()

    /**
     * This calls getItemWidth during construction. That works because iconSize is declared above
     * and is already set; for example, density 2 gives 136 and an inset of 68.
     */
    private val halfIconSize = getItemWidth() / 2

    override fun getScale(): Float = 1.0f

    override fun createIcon(data: NearbyItem, isSelected: Boolean): BitmapRequestData {
        return createBubbleIcon(data as LocationBubble, isSelected)
    }

    override fun getItemWidth(): Int {
        return iconSize
    }

    override fun getItemHeight(): Int {
        return markerSize
    }

    override fun getInset(): Int {
        return halfIconSize
    }

    /**
     * The flag starts true and changes only through setSelected.
     */
    private var markerSelected = true

    override fun isSelected(): Boolean = markerSelected

    override fun setSelected(selected: Boolean) {
        markerSelected = selected
    }

    fun createBubbleIcon(data: LocationBubble, isSelected: Boolean): BitmapRequestData {
        return createTitleIcon("", R.drawable.transparent)
    }

}
