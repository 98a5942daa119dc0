package com.zallerex.infrastructure.basic

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout
import com.zallerex.infrastructure.basic.traits.ForegroundDrawableHelper
import com.zallerex.infrastructure.basic.traits.NinePatchShadowHelper
import com.zallerex.infrastructure.theme.R

/**
 * A RelativeLayout with a foreground drawable and an optional nine-patch shadow drawn outside its bounds,
 * as [BaseTextView].
 */
open class BaseRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    // null while the super constructor runs, which may already call the overrides below
    internal var foregroundAttacher: ForegroundDrawableHelper? = ForegroundDrawableHelper(this)
    private val padding = Rect()

    var outsideBackground: NinePatchDrawable? = null
        set(value) {
            field = value
            field?.getPadding(padding)
            setBackgroundDrawable(NinePatchShadowHelper.blankDrawable)
            invalidate()
        }

    init {
        foregroundAttacher?.initFromAttributes(context, attrs, defStyleAttr)
        setWillNotDraw(false)
        val a = context.obtainStyledAttributes(attrs, R.styleable.View)
        a.getDrawable(R.styleable.View_outsideBackground)?.also {
            outsideBackground = it as NinePatchDrawable
        }
        a.recycle()
    }

    override fun draw(canvas: Canvas) {
        outsideBackground?.also {
            NinePatchShadowHelper.drawNinePatchShadow(this, canvas, it, padding, 0xFF)
        }
        super.draw(canvas)
        foregroundAttacher?.drawForeground(canvas)
    }

    override fun setForeground(drawable: Drawable?) {
        val attacher = foregroundAttacher
        if (attacher == null) super.setForeground(drawable) else attacher.foreground = drawable ?: ColorDrawable(Color.TRANSPARENT)
    }

    override fun getForeground(): Drawable? = foregroundAttacher?.foreground ?: super.getForeground()

    override fun verifyDrawable(dr: Drawable) = super.verifyDrawable(dr) || foregroundAttacher?.isForeground(dr) == true

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        foregroundAttacher?.jumpToCurrentState()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        foregroundAttacher?.refreshDrawableState()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        foregroundAttacher?.markBoundsDirty()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        foregroundAttacher?.updateHotspot(event)
        return super.onTouchEvent(event)
    }
}
