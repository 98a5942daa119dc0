/*
 * A FrameLayout that inflates a three-button cancel sheet and forwards each button's click to an
 * optional listener. During setup, every button gets a white background with a translucent-black
 * ripple. The corner radius is 6 scaled by screen density and rounded to the nearest pixel.
 * Buttons 1 and 2 each round only half their corners, and button 3 rounds all of them. setTitles
 * fills two subtitle texts and shows at most one of them.
 */
package com.zallerex.mobikeapp.carpool.index.dialog

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.zallerex.android.getDensity
import com.zallerex.android.graphics.rippleRoundedCorners
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.mobikeapp.R
import com.zallerex.theme.ThemeColors
import kotlinx.android.synthetic.main.carpool_bottomsheet_trip_cancel.view.*

class CarpoolCancelDialog @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
    // Stays null until a caller assigns it; clicks made while it is null are silently dropped.
    var carpoolCancelClickListener: CancelClickListener? = null

    interface CancelClickListener {
        public fun onPrimaryClick()

        public fun onSecondaryClick()

        public fun onTertiaryClick()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.carpool_bottomsheet_trip_cancel, this, true)
        // The +0.5f then toInt() rounds to the nearest pixel, e.g. density 2.75 gives 16.5 + 0.5 =
        // 17. Only the first two of the four radius entries are non-zero here.
        val radii1 = intArrayOf((6 * getDensity() + 0.5f).toInt(), (6 * getDensity() + 0.5f).toInt(), 0, 0)
        carpool_bottomsheet_trip_cancel_button_1.setBackgroundDrawable(rippleRoundedCorners(ThemeColors.WHITE, ThemeColors.TRANSLUCENT_BLACK,
                radii1))
        // The mirror of radii1: only the last two entries are rounded, so buttons 1 and 2 together
        // read as one rounded block.
        val radii2 = intArrayOf(0, 0, (6 * getDensity() + 0.5f).toInt(), (6 * getDensity() + 0.5f).toInt())
        carpool_bottomsheet_trip_cancel_button_2.setBackgroundDrawable(rippleRoundedCorners(ThemeColors.WHITE, ThemeColors.TRANSLUCENT_BLACK,
                radii2))
        carpool_bottomsheet_trip_cancel_button_3.setBackgroundDrawable(rippleRoundedRect(ThemeColors.WHITE, ThemeColors.TRANSLUCENT_BLACK,
                (6 * getDensity() + 0.5f).toInt()))
        carpool_bottomsheet_trip_cancel_button_1.setOnClickListener {
            carpoolCancelClickListener?.onPrimaryClick()
        }
        carpool_bottomsheet_trip_cancel_button_2.setOnClickListener {
            carpoolCancelClickListener?.onSecondaryClick()
        }
        carpool_bottomsheet_trip_cancel_button_3.setOnClickListener {
            carpoolCancelClickListener?.onTertiaryClick()
        }
    }

    // An empty title always hides its text. Otherwise `show` picks which one appears: true shows
    // title1 and hides title2, and false does the reverse. For example, ("a", "b", false) leaves
    // only text_3_2 showing "b".
    fun setTitles(title1: String, title2: String, show: Boolean) {
        carpool_bottomsheet_trip_cancel_text_3_2.text = title2
        carpool_bottomsheet_trip_cancel_text_1_2.text = title1
        if (TextUtils.isEmpty(title1)) {
            carpool_bottomsheet_trip_cancel_text_1_2.visibility = View.GONE
        } else
            carpool_bottomsheet_trip_cancel_text_1_2.visibility = if (show) View.VISIBLE else View.GONE
        if (TextUtils.isEmpty(title2)) {
            carpool_bottomsheet_trip_cancel_text_3_2.visibility = View.GONE
        } else {
            carpool_bottomsheet_trip_cancel_text_3_2.visibility = if (show) View.GONE else View.VISIBLE
        }
    }
}
