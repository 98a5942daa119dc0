/*
 * Stateless: the caller supplies the nine-patch and its padding, and each call sets the bounds and
 * alpha before drawing.
 */
package com.zallerex.infrastructure.basic.traits

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.view.View

/**
 * Draws a nine-patch around a view, outside its bounds by the nine-patch's padding (a shadow).
 */
object NinePatchShadowHelper {
    /**
     * Stands as the view's own background while the shadow is drawn, so nothing else shows.
     */
    val blankDrawable: Drawable = ColorDrawable(Color.TRANSPARENT)

    fun drawNinePatchShadow(view: View, canvas: Canvas, ninePatch: NinePatchDrawable, padding: Rect, alpha: Int) {
        // For example, 10px of padding on every side around a 100 by 40 view gives bounds -10,
        // -10, 110, 50.
        ninePatch.setBounds(-padding.left, -padding.top, view.width + padding.right, view.height + padding.bottom)
        ninePatch.alpha = alpha
        ninePatch.draw(canvas)
    }
}
