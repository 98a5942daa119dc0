/*
 * Renders red packet areas as map markers. The overrides cast each NearbyItem to RedPacketAreaInfo
 * and forward to typed methods that pick the icon by area type, report the area's radius and stamp
 * the amount onto the icon through RedPacketAreaTextTransform. Marker geometry is fixed from
 * screen density when the renderer is built.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.zallerex.android.app.AppContext
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.data.RedPacketAreaInfo
import com.zallerex.mobikeapp.ui.i18ncopy.formatWithDecimals
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory
import com.zallerex.theme.ThemeColors
import com.squareup.picasso.BitmapTransformation
import com.squareup.picasso.RequestCreator

class RedPacketAreaRenderer(imageProvider: PicassoProvider) : MapItemFactory(imageProvider) {

    override fun loadImage(data: NearbyItem, selected: Boolean): RequestCreator {
        return loadIcon(data as RedPacketAreaInfo, selected)
    }

    override fun createTransformation(data: NearbyItem, selected: Boolean): BitmapTransformation {
        return createTransformation(data as RedPacketAreaInfo, selected)
    }

    /**
     * Passes the area's own radius through unchanged, whatever the selection state.
     */
    override fun getRadius(data: NearbyItem, selected: Boolean): Int? {
        return getRadius(data as RedPacketAreaInfo, selected)
    }

    override fun getMarkerWidth(): Int {
        return markerWidth
    }

    override fun getMarkerHeight(): Int {
        return markerHeight
    }

    override fun getAnchorOffset(): Int {
        return anchorOffset
    }

    override fun getScale(): Float {
        return scale
    }

    override fun getOffsetY(): Int {
        return offsetY
    }

    private val markerWidth = (55 * getDensity() + 0.5f).toInt()

    private val markerHeight = (55 * getDensity() + 0.5f).toInt()

    private val anchorOffset = (32 * getDensity() + 0.5f).toInt()

    private val scale = 1f

    /**
     * The minus applies after rounding: at density 3, 2 * 3 + 0.5 = 6.5 truncates to 6, giving -6
     * pixels.
     */
    private val offsetY = -(2 * getDensity() + 0.5f).toInt()

    open fun getRadius(data: RedPacketAreaInfo, selected: Boolean): Int? {
        return data.radius
    }

    /**
     * Only type 0 has an icon; any other type throws IllegalStateException instead of returning a
     * request.
     */
    open fun loadIcon(data: RedPacketAreaInfo, selected: Boolean): RequestCreator {
        return when(data.type) {
            0 -> imageProvider.picasso.load(R.drawable.home_marker_red_packet_area).asBitmap()!!
            else -> throw IllegalStateException("Not supported")
        }
    }

    open fun createTransformation(data: RedPacketAreaInfo, selected: Boolean): BitmapTransformation {
        return RedPacketAreaTextTransform(data.amount)
    }

    /**
     * The cache key includes the amount, so markers with different amounts get separately
     * transformed bitmaps.
     */
    class RedPacketAreaTextTransform(private val amount: Int) : BitmapTransformation(AppContext.getApplication()) {

        override fun key(): String {
            return "RedPacketTransform($amount)"
        }

        /**
         * Draws straight onto the incoming bitmap and returns that same instance. The baseline is
         * the canvas midpoint minus half of descent plus ascent, which centres the text vertically
         * because ascent is negative, and it is then raised by 4.5dp. At density 3 and height 165,
         * with ascent -33 and descent 9, y = 82 + 12 - 14 = 80.
         */
        override fun transform(toTransform: Bitmap): Bitmap {
            val c = Canvas(toTransform)

            c.drawText(
                "¥${amount.formatWithDecimals(1)}",
                (c.width / 2).toFloat(),
                (c.height / 2 - (textPaint.descent() + textPaint.ascent()) / 2 - (4.5f * getDensity() + 0.5f).toInt()),
                textPaint
            )
            return toTransform
        }

        companion object {

            /**
             * One Paint is shared by every instance of the transform, and its 12dp text size is
             * fixed when the class is first loaded.
             */
            private val textPaint = Paint().apply {
                color = ThemeColors.WHITE
                textAlign = Paint.Align.CENTER
                textSize = (12 * getDensity() + 0.5f).toInt().toFloat()
                isAntiAlias = true
            }

        }

    }

}
