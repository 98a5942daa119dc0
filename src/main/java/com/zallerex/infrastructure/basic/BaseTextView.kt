/*
 * Text view that paints an optional nine-patch shadow behind its content and a foreground drawable
 * over it, both read from XML attributes at construction. The foreground is held by
 * ForegroundDrawableHelper, and the draw, drawable-state, size and touch hooks forward to it so
 * its state, bounds and hotspot follow the view. The shadow's insets are cached in padding when
 * outsideBackground is set and reused on each draw.
 */
package com.zallerex.infrastructure.basic

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.MotionEvent
import com.zallerex.infrastructure.basic.traits.ForegroundDrawableHelper
import com.zallerex.infrastructure.basic.traits.NinePatchShadowHelper
import com.zallerex.infrastructure.theme.R

open class BaseTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    internal var foregroundAttacher = ForegroundDrawableHelper(this)
    private val padding = Rect()

    var outsideBackground: NinePatchDrawable? = null
        set(value) {
            field = value
            // getPadding fills padding with the nine-patch's insets; when the value is null the
            // previous insets stay.
            field?.getPadding(padding)
            setBackgroundDrawable(NinePatchShadowHelper.blankDrawable)
            invalidate()
        }

    init {
        foregroundAttacher.initFromAttributes(context, attrs, defStyleAttr)
        // Clears the skip-drawing flag so the drawing path runs for the shadow and foreground.
        setWillNotDraw(false)

        //TypedArray used here is not AppCompat's wrapper, so attribute shall be defined without using appcompat lib
        val a = context.obtainStyledAttributes(attrs, R.styleable.View)
        a.getDrawable(R.styleable.View_outsideBackground)?.also {
            // The cast throws ClassCastException if the attribute refers to a drawable that is not
            // a nine-patch.
            outsideBackground = it as NinePatchDrawable
        }
        a.recycle()
        val fontAttrs = context.obtainStyledAttributes(attrs, R.styleable.BaseTextView)
        setFontFamily(fontAttrs.getString(R.styleable.BaseTextView_fontFamily))
    }

    override fun draw(canvas: Canvas) {
        outsideBackground?.also {
            // The shadow is drawn before super.draw so the text paints over it, and the foreground
            // after so it sits on top.
            NinePatchShadowHelper.drawNinePatchShadow(this, canvas, it, padding, 0xFF)
        }
        super.draw(canvas)
        foregroundAttacher.drawForeground(canvas)
    }


    override fun setForeground(drawable: Drawable) {
        foregroundAttacher.foreground = drawable
    }

    override fun getForeground(): Drawable = foregroundAttacher.foreground

    /**
     * Returning true for the foreground lets its invalidations and animations redraw this view.
     */
    override fun verifyDrawable(dr: Drawable) = super.verifyDrawable(dr) || foregroundAttacher.isForeground(dr)
    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        foregroundAttacher.jumpToCurrentState()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        foregroundAttacher.refreshDrawableState()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        foregroundAttacher.markBoundsDirty()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        foregroundAttacher.updateHotspot(event)
        return super.onTouchEvent(event)
    }

}
