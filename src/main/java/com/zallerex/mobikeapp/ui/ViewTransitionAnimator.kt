/*
 * Animates a view's translationY and alpha together, from their current values to the targets,
 * over 250 ms on a strong decelerate curve. It makes the view visible before a fade-in and sets it
 * INVISIBLE once a fade to zero reaches zero.
 */
package com.zallerex.mobikeapp.ui

import android.animation.ValueAnimator
import android.view.View
import com.zallerex.infrastructure.basic.animation.decelerateStrongInterpolatorInstance
import com.zallerex.infrastructure.basic.animation.interpolate
import com.zallerex.infrastructure.basic.animation.tagAndStart

private const val propertyChangeDuration = 250L

fun animateTranslationAndAlpha(view: View, endTranslationY: Float, endAlpha: Float) {
    // Start values are captured once, so the animation continues from wherever an earlier one left
    // the view.
    val startTranslationY = view.translationY
    val startAlpha = view.alpha
    val animator = ValueAnimator.ofFloat(0f, 1f)
    animator.duration = propertyChangeDuration
    // Setting visibility before the animation starts lets a fade-in from an INVISIBLE or GONE view
    // show from the first frame.
    if (endAlpha > 0 && view.visibility != View.VISIBLE) {
        view.visibility = View.VISIBLE
    }
    animator.addUpdateListener {
        view.translationY = interpolate(startTranslationY, endTranslationY, it.animatedFraction, decelerateStrongInterpolatorInstance)
        view.alpha = interpolate(startAlpha, endAlpha, it.animatedFraction, decelerateStrongInterpolatorInstance)
        // Hiding only once alpha is exactly 0 and the target is 0 leaves a view that fades toward
        // a non-zero alpha visible.
        if (view.alpha  == 0f && endAlpha == 0f) {
            view.visibility = View.INVISIBLE
        }
    }
    // tagAndStart is given the view to run the animator against.
    animator.tagAndStart(view)
}
