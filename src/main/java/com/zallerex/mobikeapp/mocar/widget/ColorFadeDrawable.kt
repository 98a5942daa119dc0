/*
 * A ColorDrawable that starts at fromColor and, on its first draw, fades to toColor over 300 ms on
 * Lollipop and later (ofArgb needs API 21), or jumps straight to toColor on older versions.
 */
package com.zallerex.mobikeapp.mocar.widget

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP

class ColorFadeDrawable(private val fromColor: Int, private val toColor: Int) : ColorDrawable(fromColor) {

    private var needsAnimation = true

    override fun draw(canvas: Canvas) {
        if (needsAnimation) {
            // Cleared before the animator starts, so the redraws its updates trigger don't launch
            // another animation.
            needsAnimation = false
            if (SDK_INT >= LOLLIPOP) {
                ValueAnimator.ofArgb(fromColor, toColor).apply {
                    duration = 300L
                    addUpdateListener {
                        color = it.animatedValue as Int
                        invalidateSelf()
                    }
                }.start()
            } else {
                color = toColor
            }
        }
        super.draw(canvas)
    }
}
