/*
 * Wraps another drawable and reports a fixed intrinsic size. On every draw it stretches the
 * wrapped drawable to width by height at the canvas origin, whatever bounds the wrapper has.
 * Alpha, colour filter and opacity go straight to the wrapped drawable.
 */
package com.zallerex.android.graphics

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.drawable.Drawable

class SizedDrawable(private val base: Drawable,
                    private val width: Int,
                    private val height: Int) : Drawable() {

    override fun draw(canvas: Canvas) {
        base.setBounds(0, 0, width, height)
        base.draw(canvas)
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
