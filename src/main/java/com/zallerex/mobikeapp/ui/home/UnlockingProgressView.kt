/*
 * An image view that can draw a circular progress ring under its image. unlockProgress,
 * unlockRotation and showProgress each call invalidate when set, so the next draw uses the new
 * value. @Keep on their accessors keeps them by name through code shrinking. When showProgress is
 * true, draw paints a grey full circle and then a red arc sized by progress, both rotated about
 * the center, before the image is drawn.
 */
package com.zallerex.mobikeapp.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.annotation.Keep
import android.util.AttributeSet
import com.zallerex.android.getDensity
import com.zallerex.infrastructure.basic.BaseImageView
import com.zallerex.infrastructure.theme.ThemeColors

class UnlockingProgressView : BaseImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The stroke is 3dp rounded to whole pixels, so density 2 gives 6 px.
     */
    val strokeWidth = (3 * getDensity() + 0.5f).toInt()

    @SuppressLint("Range")
    val paint: Paint = Paint().apply {
        this.isAntiAlias = true
        this.style = Paint.Style.STROKE
        this.color = ThemeColors.red
        this.strokeWidth = this@UnlockingProgressView.strokeWidth.toFloat()
        this.strokeCap = Paint.Cap.ROUND
        this.alpha = 0xFF
    }

    /**
     * Copying paint keeps its stroke width, round caps and antialiasing; only the color changes
     * for the background ring.
     */
    val bgPaint: Paint = Paint(paint).apply {
        this.color = ThemeColors.grey7
    }

    val rect = RectF()

    @get:Keep
    @set:Keep
    var unlockProgress: Float = 0F
        set(value) {
            field = value
            invalidate()
        }

    @get:Keep
    @set:Keep
    var unlockRotation: Float = 0F
        set(value) {
            field = value
            invalidate()
        }

    @get:Keep
    @set:Keep
    var showProgress: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    override fun draw(canvas: Canvas) {
        if (showProgress) {
            canvas.save()
            canvas.rotate(unlockRotation, canvas.width / 2f, canvas.height / 2f)

            // A stroke is centered on its path, so insetting by half the width, rounded up, keeps
            // the ring from being clipped at the view's edges; a 6 px stroke gives 3 and a 7 px
            // stroke gives 4.
            val inset = ((strokeWidth + 1) / 2).toFloat()
            rect.set(inset, inset, canvas.width - inset, canvas.height - inset)
            canvas.drawArc(rect, 0f, 360f, false, bgPaint)
            // Progress is a fraction of a full turn, so 0.25 sweeps 90 degrees from the 3 o'clock
            // position before rotation is applied.
            canvas.drawArc(rect, 0f, unlockProgress * 360, false, paint)

            canvas.restore()
        }
        // The image is drawn last, so it sits on top of the ring.
        super.draw(canvas)
    }
}
