/*
 * Shows or hides a status banner inside a given view and animates the change with fade and slide
 * transitions on the view's parent. On each call, showBanner looks up the banner's root, text and
 * action views by id. It recolours them for a ready or not-ready state, and sends clicks on both
 * the action and the whole banner to one listener. The view passed in must have a ViewGroup parent
 * and contain these ids.
 */
package com.zallerex.mobikeapp.mocar.ui.parking

import android.content.ContextWrapper
import android.support.transition.Fade
import android.support.transition.Slide
import android.support.transition.TransitionManager
import android.support.transition.TransitionSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zallerex.android.getDensity
import com.zallerex.android.setVisibleOrGone
import com.zallerex.android.graphics.ColorUtils
import com.zallerex.android.graphics.rippleColor
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.infrastructure.basic.BaseTextView
import com.zallerex.infrastructure.theme.ThemeColors as BaseColors
import com.zallerex.mobikeapp.R
import com.zallerex.theme.ThemeColors

/**
 * Acts as a Context built on the banner view's own context.
 */
class MocarStatusBanner(private val ui: View) : ContextWrapper(ui.context) {

    /**
     * A null readyToUse hides the banner, so calling showBanner() with no arguments hides it; true
     * or false picks one of two colour schemes for the shown banner.
     */
    fun showBanner(readyToUse: Boolean? = null, desc: String = "", action: String = "", listener: View.OnClickListener? = null) {
        val transition = TransitionSet()
        transition.addTransition(Fade(Fade.IN))
        transition.addTransition(Slide(Gravity.TOP))
        transition.addTransition(Fade(Fade.OUT))
        // Starting the delayed transition before any view changes lets the visibility and colour
        // changes below animate; the cast fails if the view's parent is not a ViewGroup.
        TransitionManager.beginDelayedTransition(ui.parent as ViewGroup, transition)

        // a null state hides the banner
        if (readyToUse == null) {
            ui.findViewById<LinearLayout>(R.id.root)!!.visibility = View.GONE
        } else {
            ui.findViewById<LinearLayout>(R.id.root)!!.visibility = View.VISIBLE
            ui.findViewById<TextView>(R.id.text)!!.text = desc
            // The background is drawn at 85% opacity.
            val backgroundColor = ColorUtils.withAlpha(if (readyToUse) 0xf85836 else BaseColors.pageBackground, 0.85f)
            ui.findViewById<LinearLayout>(R.id.root)!!.setBackgroundDrawable(rippleColor(backgroundColor, ThemeColors.TRANSLUCENT_WHITE))
            ui.findViewById<TextView>(R.id.text)!!.setTextColor(if (readyToUse) ThemeColors.WHITE else BaseColors.grey2)

            val actionBackground = if (readyToUse)
                // The corner radius is 16dp rounded to pixels, for example a density of 2.0 gives
                // 32.5, which truncates to 32.
                rippleRoundedRect(ThemeColors.WHITE, ThemeColors.TRANSLUCENT_BLACK, (getDensity() * 16 + 0.5f).toInt())
            else
                rippleRoundedRect(BaseColors.grey1, ThemeColors.TRANSLUCENT_WHITE, (getDensity() * 16 + 0.5f).toInt())
            ui.findViewById<BaseTextView>(R.id.action)!!.setBackgroundDrawable(actionBackground)

            ui.findViewById<BaseTextView>(R.id.action)!!.setTextColor(if (readyToUse) ColorUtils.withAlpha(0xf85836, 1f) else ThemeColors.WHITE)
            ui.findViewById<BaseTextView>(R.id.action)!!.text = action
            // An empty action string hides the action button, but the root still takes clicks
            // through the listener.
            ui.findViewById<BaseTextView>(R.id.action)!!.setVisibleOrGone(action.isNotEmpty())

            // A null listener clears click handling on both views.
            ui.findViewById<BaseTextView>(R.id.action)!!.setOnClickListener(listener)
            ui.findViewById<LinearLayout>(R.id.root)!!.setOnClickListener(listener)
        }
    }
}
