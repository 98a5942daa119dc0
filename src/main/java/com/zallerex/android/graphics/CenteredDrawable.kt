/*
 * Wraps another drawable and reports a fixed intrinsic size. It draws the wrapped drawable at its
 * own intrinsic size, centred in that box. Alpha, colour filter and opacity are passed straight to
 * the wrapped drawable.
 */
package com.zallerex.android.graphics

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.Region
import android.graphics.drawable.Drawable

class CenteredDrawable(private val base: Drawable,
                       private val width: Int,
                       private val height: Int) : Drawable() {

    override fun draw(canvas: Canvas) {
        val w = base.intrinsicWidth
        val h = base.intrinsicHeight

        // This offset centres the base in the box. With a base width of 40 and a box width of 24,
        // cx = -(16)/2 = -8, so the base hangs 8 px past each side.
        val cx = -(w - width) / 2
        val cy = -(h - height) / 2

        canvas.save()
        canvas.translate(cx.toFloat(), cy.toFloat())
        // Intersects the canvas clip with the base's full rect, so the base stays within the
        // clip the canvas already has.
        canvas.clipRect(Rect(0, 0, w, h))
        base.setBounds(0, 0, base.intrinsicWidth, base.intrinsicHeight)
        base.draw(canvas)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        base.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        base.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = base.opacity

    override fun getIntrinsicWidth(): Int = width
    override fun getIntrinsicHeight(): Int = height
}
