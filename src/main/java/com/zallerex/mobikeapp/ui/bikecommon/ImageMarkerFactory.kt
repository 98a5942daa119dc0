/*
 * Supplies map markers for red-packet areas. Sizes are fixed dp values converted to pixels, the
 * area radius is the marker level, and a bundled drawable is the icon, for type 1 areas only.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.RedPacketAreaInfo
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory
import com.squareup.picasso.RequestCreator

open class ImageMarkerFactory(imageProvider: PicassoProvider) : MapItemFactory<RedPacketAreaInfo>(imageProvider) {

    /**
     * Converts dp to px with rounding: at density 3, 56*3+0.5 = 168.5, which truncates to 168.
     */
    override val itemWidth: Int = (56 * getDensity() + 0.5f).toInt()
    override val itemHeight = (48 * getDensity() + 0.5f).toInt()
    override val contentWidth = (28 * getDensity() + 0.5f).toInt()
    override val scale = 1f
    /**
     * Negative offset, so at density 2 it is -(12.5).toInt() = -12.
     */
    override val markerOffset = -(6 * getDensity() + 0.5f).toInt()

    override fun getMarkerLevel(data: RedPacketAreaInfo, selected: Boolean): Int? {
        return data.radius
    }

    override fun createIcon(data: RedPacketAreaInfo, selected: Boolean): RequestCreator {
        return if (data.type == 1) {
            imageProvider.picasso.load(R.drawable.home_marker_cion_award_icon).asBitmap()
        } else {
            // Any type other than 1 throws IllegalStateException.
            error("Not supported")
        }
    }
}
