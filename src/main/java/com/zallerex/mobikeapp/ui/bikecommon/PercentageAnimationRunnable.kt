package com.zallerex.mobikeapp.ui.bikecommon

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import com.zallerex.infrastructure.basic.SimpleHeightPercentageLayout
import com.zallerex.infrastructure.basic.animation.decelerateStrongInterpolatorInstance
import com.zallerex.infrastructure.basic.animation.tagAndStart

/**
 * Animates the layout's height percentage to [percent].
 */
internal class PercentageAnimationRunnable(
    private val layout: SimpleHeightPercentageLayout,
    private val percent: Float,
    private val duration: Long
) : Runnable {
    /**
     * Wraps the single animator in an AnimatorSet so tagAndStart can tag it on the layout.
     * The "percentage" property name must match a setter on the layout for the animation to take
     * effect.
     */
    override fun run() {
        ObjectAnimator.ofFloat(layout, "percentage", percent)
            .setDuration(duration)
            .also { it.interpolator = decelerateStrongInterpolatorInstance }
            .let(::listOf)
            .let { animators -> AnimatorSet().apply { playTogether(animators) } }
            .tagAndStart(layout)
    }
}
