/*
 * Shares interpolator instances and adds helpers for animation. interpolate maps a clamped
 * fraction through an interpolator onto a start–end range. tagAndStart keeps at most one animator
 * per view: it cancels the animator stored under the animator_tag key, then stores and starts the
 * new one.
 */
package com.zallerex.infrastructure.basic.animation

import android.animation.Animator
import android.support.v4.view.animation.LinearOutSlowInInterpolator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.zallerex.infrastructure.theme.R
import kotlin.math.max
import kotlin.math.min

private val linearInterpolator = LinearInterpolator()
private val linearOutSlowInInterpolator = LinearOutSlowInInterpolator()
private val decelerateStrongInterpolator = DecelerateInterpolator(1.5f)
private val decelerateInterpolator = DecelerateInterpolator(1.0f)
private val accelerateInterpolator = AccelerateInterpolator(1.0f)
private val accelerateDecelerateInterpolator = AccelerateDecelerateInterpolator()

val linearInterpolatorInstance: LinearInterpolator get() = linearInterpolator

val decelerateStrongInterpolatorInstance: DecelerateInterpolator get() = decelerateStrongInterpolator

val decelerateInterpolatorInstance: DecelerateInterpolator get() = decelerateInterpolator

val accelerateInterpolatorInstance: AccelerateInterpolator get() = accelerateInterpolator


fun interpolate(start: Float, end: Float, fraction: Float, interpolator: Interpolator = linearInterpolator): Float {
    // The fraction is clamped to 0..1 before interpolation. With the linear default, start 10 and
    // end 20, a fraction of 1.5 gives 20 and 0.25 gives 12.5.
    val percent = interpolator.getInterpolation(min(max(0f, fraction), 1f))
    return start + (end - start) * percent
}

fun View.clearTaggedAnimator() {
    (getTag(R.id.animator_tag) as? Animator)?.cancel()
}

fun Animator.tagAndStart(view: View) {
    // The previous animator is cancelled before the tag is overwritten, so two animators started
    // through this helper never run on the same view at once.
    view.clearTaggedAnimator()
    view.setTag(R.id.animator_tag, this)
    start()
}
