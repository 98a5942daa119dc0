/*
 * Builds a centred, clickable button whose background comes from the TripButton attributes. When
 * enabled, it shows the enable colour with a disable-colour ripple; in any other state, it shows
 * the disable colour. Both use the same radius on all four corners.
 */
package com.zallerex.mobikeapp.ui

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import android.view.Gravity
import com.zallerex.android.graphics.rippleRoundedCorners
import com.zallerex.infrastructure.theme.R

class ZallerexButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {
    private var radius = 0
    /**
     * These are read once in init; changing them later does not repaint the background unless
     * rappleDrawable is assigned to it again.
     */
    var mEnableColor = 0
    var mDisableColor = 0

    init {
        context.obtainStyledAttributes(attrs, R.styleable.TripButton).apply {
            radius = getDimensionPixelOffset(R.styleable.TripButton_radius, 0)
            mEnableColor = getColor(R.styleable.TripButton_enable_color, 0)
            mDisableColor = getColor(R.styleable.TripButton_disable_color, 0)
            recycle()
        }

        gravity = Gravity.CENTER
        isClickable = true
        // The getter has no backing field and reads only the fields set above, so it can be called
        // here even though it is declared later.
        background = rappleDrawable
    }

    val rappleDrawable: StateListDrawable
        get() {
            val stateListDrawable = StateListDrawable()

            val stateDrawable =
                rippleRoundedCorners(color = mEnableColor, rippleColor = mDisableColor, roundedCorners = intArrayOf(radius, radius, radius, radius))
            val normalDrawable =
                rippleRoundedCorners(color = mDisableColor, rippleColor = mDisableColor, roundedCorners = intArrayOf(radius, radius, radius, radius))
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), stateDrawable)
            // This must come last: the empty state set matches every state, and StateListDrawable
            // uses the first matching entry.
            stateListDrawable.addState(intArrayOf(),normalDrawable)
            return stateListDrawable
        }

    /**
     * The button's label (the trip screens set it for the amount or the next step).
     */
    fun setTripButtonText(text: String) {
        this.text = text
    }
}
