/*
 * Owns one foreground drawable, transparent until set, and keeps it tied to the view. Assigning it
 * rewires the callback and state, and drawForeground sizes it to the view lazily. The view is
 * expected to call refreshDrawableState, jumpToCurrentState, markBoundsDirty and updateHotspot
 * from its matching overrides.
 */
package com.zallerex.infrastructure.basic.traits

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Draws a foreground drawable over a view, keeping its state, bounds and hotspot in step with the
 * view: the view forwards its drawable callbacks here.
 */
class ForegroundDrawableHelper(private val view: View) {
    private var boundsDirty = true

    var foreground: Drawable = ColorDrawable(Color.TRANSPARENT)
        set(value) {
            // Assigning the same instance does nothing.
            if (field === value) return
            // Detaches the old drawable so its invalidations and scheduled frames no longer reach
            // the view.
            field.callback = null
            view.unscheduleDrawable(field)
            field = value
            value.callback = view
            // A stateful drawable takes the view's current state, e.g. pressed, at once.
            if (value.isStateful) value.state = view.drawableState
            boundsDirty = true
            view.invalidate()
        }

    fun initFromAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.foreground), defStyleAttr, 0)
        a.getDrawable(0)?.let { foreground = it }
        a.recycle()
    }

    fun drawForeground(canvas: Canvas) {
        // Bounds are set only after markBoundsDirty or a new drawable, so a size change without
        // markBoundsDirty leaves the old bounds.
        if (boundsDirty) {
            foreground.setBounds(0, 0, view.width, view.height)
            boundsDirty = false
        }
        foreground.draw(canvas)
    }

    /**
     * Compares identity, not equality.
     */
    fun isForeground(drawable: Drawable) = drawable === foreground

    fun jumpToCurrentState() {
        foreground.jumpToCurrentState()
    }

    fun refreshDrawableState() {
        if (foreground.isStateful) foreground.state = view.drawableState
    }

    fun markBoundsDirty() {
        boundsDirty = true
    }

    fun updateHotspot(event: MotionEvent) {
        // Only down and move update the hotspot, so up and cancel keep the last point.
        if (event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_MOVE) {
            foreground.setHotspot(event.x, event.y)
        }
    }
}
