/*
 * Builds map markers for red-packet areas: a 55dp square item with a 32dp inset, scale 1, a
 * negative 2dp offset, and the area's radius as its marker level. createIcon asks the base builder
 * for a titled icon from the red-packet drawable. getTransformation adds a RedPacketTransform that
 * paints the formatted amount in white onto the loaded bitmap. Only areas of type 0 are supported.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.zallerex.android.app.AppContext
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.glide.BitmapRequestData
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.RedPacketAreaInfo
import com.zallerex.mobikeapp.ui.i18ncopy.formatWithDecimals
import com.zallerex.mobikeapp.ui.mapcommon.NearbyMarkerBuilder
import com.zallerex.theme.ThemeColors
import com.squareup.picasso.BitmapTransformation

class RedPacketAreaMarker(imageProvider: PicassoProvider) : NearbyMarkerBuilder<RedPacketAreaInfo>(imageProvider) {
    /**
     * Each dp size is rounded to the nearest pixel by adding 0.5 before truncating; at density 3,
     * 55dp gives 165.5, which becomes 165 px.
     */
    private val widthPx = (55 * getDensity() + 0.5f).toInt()
    private val heightPx = (55 * getDensity() + 0.5f).toInt()
    private val insetPx = (32 * getDensity() + 0.5f).toInt()
    /**
     * The value is rounded first and then negated, so density 3 gives -(6.5).toInt() = -6.
     */
    private val offsetPx = -(2 * getDensity() + 0.5f).toInt()

    override fun getItemWidth(): Int {
        return widthPx
    }

    override fun getItemHeight(): Int {
        return heightPx
    }

    override fun getInset(): Int {
        return insetPx
    }

    override fun getScale(): Float {
        return 1f
    }

    override fun getMarkerOffset(): Int {
        return offsetPx
    }

    public override fun getMarkerLevel(data: RedPacketAreaInfo, selected: Boolean): Int? {
        return data.radius
    }

    public override fun createIcon(data: RedPacketAreaInfo, selected: Boolean): BitmapRequestData {
        // Any type other than 0 throws IllegalStateException instead of returning a fallback icon.
        if (data.type == 0) {
            return createTitleIcon("", R.drawable.home_marker_red_packet_area)
        } else {
            throw IllegalStateException("Not supported")
        }
    }

    public override fun getTransformation(data: RedPacketAreaInfo, selected: Boolean): BitmapTransformation {
        return RedPacketTransform(data.amount)
    }

    class RedPacketTransform(private val amount: Int) : BitmapTransformation(AppContext.appContext()) {
        /**
         * This draws straight onto the bitmap it receives and returns that same object; it does
         * not make a copy.
         */
        override fun transform(bitmap: Bitmap): Bitmap {
            val bitmapCanvas = Canvas(bitmap)
            // The baseline is the vertical center minus half of (descent + ascent), which centers
            // the text's height, and then it moves up a further 4.5dp rounded; at density 2 that
            // is 9 px.
            bitmapCanvas.drawText("¥" + formatWithDecimals(amount.toLong(), 1), (bitmapCanvas.width / 2).toFloat(), bitmapCanvas.height / 2 - (textPaint.descent() + textPaint.ascent()) / 2 - (4.5f * getDensity() + 0.5f).toInt(), textPaint)
            return bitmap
        }

        override fun key(): String {
            // The key includes the amount, so transforms for different amounts produce different
            // keys.
            return "RedPacketTransform($amount)"
        }

        companion object {
            /**
             * A single Paint is shared by every RedPacketTransform instance; its text size is 12dp
             * rounded to whole pixels.
             */
            private val textPaint = Paint().apply {
                this.color = ThemeColors.WHITE
                this.textAlign = Paint.Align.CENTER
                this.textSize = (12 * getDensity() + 0.5f).toInt().toFloat()
                this.isAntiAlias = true
            }

        }
    }
}
