/*
 * Renders red-packet-mode grid cells on the map. The overrides cast each NearbyItem to Grid and
 * forward to typed methods that load a fixed icon, report the cell radius and stamp the amount
 * with RedPacketModeTextTransform, which FenceRenderer also uses. Density-scaled sizes are
 * computed once, and the fill and stroke colours switch on the selected flag.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.zallerex.android.app.AppContext
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.Grid
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.ui.i18ncopy.formatWithDecimals
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory
import com.zallerex.theme.ThemeColors
import com.squareup.picasso.BitmapTransformation
import com.squareup.picasso.RequestCreator

class RedPacketModeRenderer(imageProvider: PicassoProvider) : MapItemFactory(imageProvider) {

    /**
     * The cast fails with ClassCastException for anything but a Grid; all three item overrides
     * share this rule.
     */
    override fun loadImage(data: NearbyItem, selected: Boolean): RequestCreator {
        return loadIcon(data as Grid, selected)
    }

    override fun createTransformation(data: NearbyItem, selected: Boolean): BitmapTransformation {
        return createTransformation(data as Grid, selected)
    }

    override fun getRadius(data: NearbyItem, selected: Boolean): Int? {
        return getRadius(data as Grid, selected)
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

    override fun getFillColor(selected: Boolean): Int {
        return Color.parseColor(if (selected) "#20478eff" else "#281081ff")
    }

    override fun getStrokeColor(selected: Boolean): Int {
        return Color.parseColor(if (selected) "#478eff" else "#4d1081ff")
    }

    /**
     * At density 2.75, 55 * 2.75 + 0.5 = 151.75 truncates to 151 pixels.
     */
    private val markerWidth = (55 * getDensity() + 0.5f).toInt()

    private val markerHeight = (55 * getDensity() + 0.5f).toInt()

    private val anchorOffset = (32 * getDensity() + 0.5f).toInt()

    private val scale = 1f

    /**
     * The minus is applied after rounding: at density 2, 2 * 2 + 0.5 = 4.5 truncates to 4, so the
     * offset is -4 pixels.
     */
    private val offsetY = -(2 * getDensity() + 0.5f).toInt()

    open fun getRadius(data: Grid, selected: Boolean): Int? {
        return data.radius
    }

    /**
     * The icon ignores both the grid and the selected flag; only the amount stamped on it later
     * varies.
     */
    open fun loadIcon(data: Grid, selected: Boolean): RequestCreator {
        return imageProvider.picasso.load(R.drawable.home_marker_red_packet_mode_area).asBitmap()!!
    }

    open fun createTransformation(data: Grid, selected: Boolean): BitmapTransformation {
        return RedPacketModeTextTransform(data.amount)
    }

    class RedPacketModeTextTransform(private val amount: Int) : BitmapTransformation(AppContext.getApplication()) {

        override fun key(): String {
            return "RedPacketTransform($amount)"
        }

        /**
         * Writes the text onto the incoming bitmap itself and returns the same object. The x value
         * is the horizontal centre, used with centre alignment. The y value subtracts half of
         * descent plus ascent from the integer half-height to centre the glyphs, then lifts them
         * by 4.5dp rounded, which is 14 pixels at density 3.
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
             * Shared across all instances; textSize rounds 12dp to whole pixels, so density 3
             * gives 36.5 truncated to 36.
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
