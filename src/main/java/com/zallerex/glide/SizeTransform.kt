/*
 * Picasso transformation that rescales a bitmap to a given width while keeping its aspect ratio.
 * It draws onto a bitmap from obtainBitmap using one shared filtering paint. The key includes both
 * constructor values, so transforms of different sizes cache separately.
 */
package com.zallerex.glide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import com.zallerex.android.app.AppContext
import com.squareup.picasso.BitmapTransformation

class SizeTransform (private val width: Int, val height: Int) : BitmapTransformation(AppContext.get()) {

    override fun key(): String {
        return "SizeTransform($width" + "x" + "$height)"
    }

    override fun transform(bitmap: Bitmap): Bitmap {
        // The height comes from the source ratio using integer math. For example, a 400x300 bitmap
        // with width 200 gives 200*300/400 = 150, so the result is 200x150. A bitmap already at
        // that size is returned as is.
        val destHeight = width * bitmap.height / bitmap.width
        val destWidth = width

        if ((bitmap.width == destWidth) && (bitmap.height == destHeight)) {
            return bitmap
        }

        // Falls back to createScaledBitmap when obtainBitmap(...) gives null.
        val destBitmap =
                obtainBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888)
                        ?: return Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, true)

        val scaledSrcRect = Rect(0, 0, bitmap.width, bitmap.height)
        val xFactor = destWidth.toFloat()
        val yFactor = destHeight.toFloat()
        val scaledDestRect = RectF(0f, 0f, xFactor, yFactor)
        val canvas = Canvas(destBitmap)
        canvas.drawBitmap(bitmap, scaledSrcRect, scaledDestRect, paint)
        return destBitmap
    }

    companion object {
        /**
         * One paint is shared by all instances. Dithering and bitmap filtering smooth the scaled
         * drawing.
         */
        private val paint = Paint()

        init {
            paint.isDither = true
            paint.isFilterBitmap = true
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        }
    }
}
