/*
 * Gives a host view a ForegroundDrawableHelper and an optional outside shadow. The constructor
 * reads android:foreground and outsideBackground from the attributes. The host calls draw with its
 * own drawing as a lambda, so the shadow goes under the view and the foreground over it.
 */
package com.zallerex.infrastructure.basic.traits

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.util.AttributeSet
import android.view.View
import com.zallerex.infrastructure.theme.R

/**
 * What the Base* views add to their platform view, as BaseTextView does: a foreground drawable and
 * an optional nine-patch shadow drawn outside the view's bounds. The view forwards its drawing and
 * drawable callbacks here.
 */
class BaseViewTraits(private val view: View, context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
    val foreground = ForegroundDrawableHelper(view)
    private val padding = Rect()

    var outsideBackground: NinePatchDrawable? = null
        set(value) {
            field = value
            field?.getPadding(padding)
            view.setBackgroundDrawable(NinePatchShadowHelper.blankDrawable)
            view.invalidate()
        }

    init {
        foreground.initFromAttributes(context, attrs, defStyleAttr)
        // Needed so the drawing pass runs even for a view that would otherwise skip it.
        view.setWillNotDraw(false)
        val a = context.obtainStyledAttributes(attrs, R.styleable.View)
        a.getDrawable(R.styleable.View_outsideBackground)?.also {
            // The drawable is cast, so this attribute must name a nine-patch.
            outsideBackground = it as NinePatchDrawable
        }
        a.recycle()
    }

    /** Draws the shadow, then the view itself, then the foreground. */
    fun draw(canvas: Canvas, drawView: () -> Unit) {
        outsideBackground?.also {
            NinePatchShadowHelper.drawNinePatchShadow(view, canvas, it, padding, 0xFF)
        }
        drawView()
        foreground.drawForeground(canvas)
    }

    fun setForeground(drawable: Drawable?) {
        // Null becomes a transparent drawable, so foreground is never null.
        foreground.foreground = drawable ?: ColorDrawable(Color.TRANSPARENT)
    }
}
