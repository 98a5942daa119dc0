/*
 * Hands foreground drawing, drawable state, size changes and touch hotspots of an
 * AppCompatImageView to a BaseViewTraits helper, and exposes that helper's outsideBackground as a
 * property. Each override checks traits first, so calls made while the super constructor runs fall
 * back to plain image view behaviour.
 */
package com.zallerex.infrastructure.basic

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.support.v7.widget.AppCompatImageView
import com.zallerex.infrastructure.basic.traits.BaseViewTraits

/**
 * A AppCompatImageView with a foreground drawable and an optional nine-patch shadow drawn outside its bounds,
 * as [BaseTextView].
 */
open class BaseImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    // null while the super constructor runs, which may already call the overrides below
    private val traits: BaseViewTraits? = BaseViewTraits(this, context, attrs, defStyleAttr)

    var outsideBackground: NinePatchDrawable?
        get() = traits?.outsideBackground
        set(value) {
            traits?.outsideBackground = value
        }

    override fun draw(canvas: Canvas) {
        // Traits receives the ordinary image drawing as a lambda and decides when to run it; with
        // no traits yet, super.draw is called directly.
        traits?.draw(canvas) { super.draw(canvas) } ?: super.draw(canvas)
    }

    override fun setForeground(drawable: Drawable?) {
        traits?.setForeground(drawable) ?: super.setForeground(drawable)
    }

    override fun getForeground(): Drawable? = traits?.foreground?.foreground ?: super.getForeground()

    /**
     * The traits foreground must be accepted here, or View would drop its invalidate requests and
     * its animations would not repaint.
     */
    override fun verifyDrawable(dr: Drawable) = super.verifyDrawable(dr) || traits?.foreground?.isForeground(dr) == true

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        // Super runs first, then the foreground also skips any running state animation.
        traits?.foreground?.jumpToCurrentState()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        traits?.foreground?.refreshDrawableState()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        traits?.foreground?.markBoundsDirty()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        traits?.foreground?.updateHotspot(event)
        return super.onTouchEvent(event)
    }
}
