/*
 * Builds map markers for Grid items: an area icon with the grid's amount drawn over it, a marker
 * level taken from the grid's radius, and a small negative offset. The nested transform draws "¥"
 * plus the amount onto the icon bitmap in place, using one white, centred Paint shared by every
 * instance. As in the fence builder, each override casts the item, here to Grid, so any other
 * NearbyItem throws ClassCastException.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.zallerex.android.app.AppContext
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.density
import com.zallerex.glide.BitmapRequestData
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.Grid
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.ui.i18ncopy.formatWithDecimals
import com.zallerex.mobikeapp.ui.mapcommon.NearbyMarkerBuilder
import com.zallerex.theme.ThemeColors
import com.squareup.picasso.BitmapTransformation

class RedPacketMarkerFactory(imageProvider: PicassoProvider)  : NearbyMarkerBuilder<NearbyItem>(imageProvider){

    private val iconWidth = (55 * density + 0.5f).toInt()
    private val iconHeight = (55 * density + 0.5f).toInt()
    private val iconInset = (32 * density + 0.5f).toInt()
    override fun getScale(): Float = 1f

    override fun getTransformation(source: NearbyItem, isSelected: Boolean): BitmapTransformation {
        return createRedPacketTransform(source as Grid, isSelected)
    }

    override fun createIcon(source: NearbyItem, isSelected: Boolean): BitmapRequestData {
        return createMarkerIcon(source as Grid, isSelected)
    }

    /**
     * The grid's radius is returned as the level unchanged, so a null radius gives a null level.
     */
    override fun getMarkerLevel(source: NearbyItem, isSelected: Boolean): Int? {
        return getMarkerRadius(source as Grid, isSelected)
    }


    override fun getItemWidth(): Int = iconWidth

    override fun getItemHeight(): Int = iconHeight

    override fun getInset(): Int = iconInset
    override
    /**
     * Rounds before negating: at density 3, 2 * 3 + 0.5 = 6.5 truncates to 6, giving -6.
     */
    fun getMarkerOffset(): Int = - (2 * density + 0.5f).toInt()

    fun getMarkerRadius(data: Grid, selected: Boolean): Int? {
        return data.radius
    }
    override fun getFillColor(selected: Boolean): Int {
        return Color.parseColor(if (selected) "#20478eff" else "#281081ff")
    }

    override fun getStrokeColor(selected: Boolean): Int {
        return Color.parseColor(if (selected) "#478eff" else "#4d1081ff")
    }

    fun createMarkerIcon(data: Grid, selected: Boolean): BitmapRequestData {
        return createTitleIcon("", R.drawable.home_marker_red_packet_mode_area)
    }

    fun createRedPacketTransform(data: Grid, selected: Boolean): BitmapTransformation {
        return RedPacketTransform(data.amount)
    }

    class RedPacketTransform(private val amount: Int) : BitmapTransformation(AppContext.get() as Context){

        companion object {
            /**
             * Lives in the companion object, so every transform shares this Paint; the text size
             * is rounded to whole pixels, for example 36.5 becomes 36f at density 3.
             */
            private val paint = Paint().apply {
                color = ThemeColors.WHITE
                textAlign = Paint.Align.CENTER
                textSize = (12 * density + 0.5f).toInt().toFloat()
                isAntiAlias = true
            }
        }

        /**
         * Depends only on amount, so transforms for equal amounts have equal keys.
         */
        override fun key(): String {
            return "RedPacketTransform($amount)"
        }

        // Draws the amount centred on the bitmap, shifted slightly upwards
        override fun transform(toTransform: Bitmap): Bitmap? {
            Canvas(toTransform).apply{
                // Integer halves, then centring on the font metrics, then a 4.5 dp lift: for
                // height 165, ascent -33.4, descent 8.8 and density 3, the y value is 82 + 12.3 -
                // 14 = 80.3.
                drawText((StringBuilder().append("¥").append(formatWithDecimals(amount.toLong(), 1)).toString()), (width / 2).toFloat(), (height / 2 -(paint.descent() + paint.ascent()) / 2 - (4.5f * density + 0.5f).toInt()), paint)
            }

            // The bitmap passed in is drawn on and returned as is, so it must be mutable, because
            // a Canvas cannot be built on an immutable bitmap.
            return toTransform

        }


    }

}
