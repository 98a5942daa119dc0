package com.zallerex.mobikeapp.ui.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.OvershootInterpolator
import com.zallerex.android.AppPreferences
import com.zallerex.mobikeapp.databinding.FragmentHomeBinding

/**
 * Drives the flip between the normal and red packet faces of the transfer button, plus the
 * one-time tips and transfer animation.
 */
class RedPacketTransferAnimator(val ui: FragmentHomeBinding) {

    private var redPacketActive = false
    private var tipsShownCount = 0
    private var transferPlayCount = 0

    /**
     * Each flip is two quarter turns of animDuration / 2 = 200 ms, 400 ms in total.
     */
    private val animDuration = 400L
    /**
     * Persisted across app runs, unlike the per-instance counters above.
     */
    private val maxTipsTimes = 3            // Maximum times to show tips

    private var showAnimator: AnimatorSet? = null
    private var hideAnimator: AnimatorSet? = null

    init {
        buildAnimations()
    }

    fun showTransferLayout() {
        // Does nothing until setRedPacketActive(true) has run, so ride-state updates cannot reveal
        // the layout early.
        if (isRedPacketActive()) {
            ui.redpacketGeneralTransferLayoutOutside.visibility = View.VISIBLE
        }
    }

    fun setRedPacketActive(active: Boolean) {
        this.redPacketActive = active
        if (active) {
            showTransferLayout()
            // Try to play animations
            playShowAnimations()
        } else {
            hideTransferLayout()
        }
    }


    fun hideTransferLayout() {
        ui.redpacketGeneralTransferLayoutOutside.visibility = View.GONE
        ui.redpacketTips.visibility = View.GONE
    }

    private fun isRedPacketActive(): Boolean {
        return redPacketActive
    }

    private fun playShowAnimations() {
        // Possible play the tips
        showTipsAnimation()
        // Play the lottie animation
        playTransferAnimation()
    }

    private fun showTipsAnimation() {
        // Per-instance limit; the preference limit in shouldShowTips applies on top of this.
        if (tipsShownCount >= 1) {
            // The tips are shown only once per instance.
            return
        }
        if (shouldShowTips()) {
            // Set the view to be visible
            ui.redpacketTips.visibility = View.VISIBLE

            // Needs a prior layout pass; an unmeasured view gives 0 and the animation has no
            // visible effect.
            val maxWidth = ui.redpacketTips.measuredWidth

            val enterAnim = ObjectAnimator.ofInt(ui.redpacketTips, "width", 0, maxWidth).apply {
                interpolator = OvershootInterpolator(1.5f)
                duration = 1500
            }
            // Shrink the tips back after a delay.
            val exitAnim = ObjectAnimator.ofInt(ui.redpacketTips, "width", maxWidth, 0).apply {
                interpolator = AnticipateOvershootInterpolator(1.0f)
                duration = 800
                startDelay = 4500
            }

            enterAnim.start()
            // Both start together; startDelay of 4500 ms makes the shrink begin 3000 ms after the
            // 1500 ms grow ends.
            exitAnim.start()
            // Only counted when shown, so a refused preference check leaves later calls free to
            // retry.
            tipsShownCount ++
        }
    }

    private fun playTransferAnimation() {
        // Per-instance limit: the transfer animation plays at most once per animator instance.
        if (transferPlayCount >= 1) {
            // We've played enough times for this session.
            return
        }
        // We don't loop the animation. Just need to play it once per session.
        ui.redpacketTransfer.playAnimation()
        transferPlayCount++
    }


    /**
     * We don't want to show tips too many times, we use preference as a storage and
     * try to get if the tips has been shown. Given the fact that the tips has been shown
     * before, we mark it a success only when the number of times is smaller than some threshold.
     * @return: if we can show the tips for this session.
     */
    private fun shouldShowTips(): Boolean {
        var success = false
        // Reading and writing are not atomic; with maxTipsTimes 3 the tips appear on at most three
        // instances in total, e.g. stored values 0, 1, 2 pass and 3 stops.
        val times = AppPreferences.getDefaultPreferences().getInt("show_red_packet_tips_times", 0)
        if (times < maxTipsTimes) {
            AppPreferences.getDefaultPreferences().edit().putInt("show_red_packet_tips_times", times + 1).apply()
            success = true
        }
        return success
    }

    private fun hideTips() {
        ui.redpacketTips.visibility = View.GONE
    }

    fun startShowAnimation() {
        // Tips are hidden before flipping so they do not linger over the rotating button.
        hideTips()
        showAnimator?.start()
    }

    fun startHideAnimation() {
        hideAnimator?.start()
    }

    /**
     * Show turns 0 to -180 degrees and hide continues -180 to -360, so hide assumes show ran first
     * to start from the matching angle.
     */
    private fun buildAnimations() {
        val firstShow = ObjectAnimator.ofFloat(ui.redpacketGeneralTransferLayout, "rotationY", 0f, -90f).apply {
            duration = animDuration / 2
        }
        firstShow?.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // Clicks are blocked for the whole flip and restored only when the second half
                // ends.
                ui.redpacketGeneralTransferLayout.isClickable = false
            }

            override fun onAnimationEnd(animation: Animator) {
                // Faces swap at the -90 degree edge-on point, where the switch cannot be seen.
                ui.generalTransfer.alpha = 1f
                ui.redpacketTransfer.alpha = 0f
            }
        })
        val secondShow = ObjectAnimator.ofFloat(ui.redpacketGeneralTransferLayout, "rotationY", -90f, -180f).apply {
            duration = animDuration / 2
        }
        secondShow.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                ui.redpacketGeneralTransferLayout.isClickable = true
            }
        })

        showAnimator = AnimatorSet().apply {
            playSequentially(listOf(firstShow, secondShow))
        }

        val firstHide = ObjectAnimator.ofFloat(ui.redpacketGeneralTransferLayout, "rotationY", -180f, -270f).apply {
            duration = animDuration / 2
        }
        firstHide?.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                ui.redpacketGeneralTransferLayout.isClickable = false
            }

            override fun onAnimationEnd(animation: Animator) {
                // Same edge-on swap at -270 degrees, restoring the red packet face's opposite.
                ui.generalTransfer.alpha = 0f
                ui.redpacketTransfer.alpha = 1f
            }
        })
        val secondHide = ObjectAnimator.ofFloat(ui.redpacketGeneralTransferLayout, "rotationY", -270f, -360f).apply {
            duration = animDuration / 2
        }
        secondHide?.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                ui.redpacketGeneralTransferLayout.isClickable = true
            }
        })
        hideAnimator = AnimatorSet().apply {
            playSequentially(listOf(firstHide, secondHide))
        }
    }

}
