/*
 * Draws a map-pin loading indicator: a dark circle with a white centre dot, sitting on a vertical
 * stem. Setting loading to true starts an endlessly repeating animator that pulses the dot through
 * pulseScale, and a short animator that shrinks the stem through progress. Setting it to false
 * animates progress back to 1, and the pulse stops at its next repeat boundary. onDraw reads both
 * shared fields, and attach and detach restart or drop the pulse animator.
 */
package com.zallerex.infrastructure.animation

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.zallerex.android.density
import com.zallerex.android.graphics.ColorUtils
import com.zallerex.infrastructure.basic.animation.accelerateInterpolatorInstance
import com.zallerex.infrastructure.basic.animation.decelerateInterpolatorInstance
import com.zallerex.infrastructure.basic.animation.decelerateStrongInterpolatorInstance
import com.zallerex.infrastructure.basic.animation.interpolate
import com.zallerex.infrastructure.basic.animation.linearInterpolatorInstance
import com.zallerex.theme.ThemeColors

/**
 * 加载中的动画 View
 */
class LoadingPinView : View {

    @SuppressLint("Range")
    private val fillPaint = Paint().apply {
        color = ColorUtils.withAlpha(0x191D21, 1f)
        isAntiAlias = true
        alpha = 255
        strokeWidth = 0f
    }

    @SuppressLint("Range")
    private val linePaint = Paint().apply {
        color = ColorUtils.withAlpha(0x191D21, 1f)
        isAntiAlias = true
        strokeWidth = (3 * density + .5f).toInt().toFloat()
        alpha = 255
    }

    /**
     * Copies fillPaint, so the dot keeps anti-aliasing and only its colour changes to white.
     */
    private val dotPaint = Paint(fillPaint).apply {
        color = ThemeColors.WHITE
        strokeWidth = .0f
    }

    private val outerRadius = 12 * density + .5f
    private val innerRadius = 4 * density + .5f
    private val animationDuration = 550L

    /**
     * Stem length factor: 1 draws the full stem and 0 draws 55% of it.
     */
    private var progress = 1f
    /**
     * Multiplier for the dot radius, moving between 1 and 2 while loading.
     */
    private var pulseScale = 1f
    private var transitionAnimator: Animator? = null
    private var repeatAnimator: Animator? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Fixed at 24 by 88 density-scaled pixels. The 24-pixel width also sets the head centre
        // used in onDraw.
        setMeasuredDimension((24 * density + .5f).toInt(), (88 * density + .5f).toInt())
    }

    var loading = false
        set(value) {
            // Acts only on a real change. This stops repeated true assignments from restarting the
            // transition.
            if (value != field) {
                field = value
                if (value) {
                    startRepeatAnimation()
                    animateProgress(0f)
                } else {
                    animateProgress(1f)
                }
            }
        }

    /**
     * Tweens progress from its current value to the target over 550 / 4 = 137 ms (integer
     * division). Each frame hands the start value, the target and the fraction to interpolate.
     */
    private fun animateProgress(progress: Float) {
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = animationDuration / 4
            interpolator = linearInterpolatorInstance
            // Captured when the animator is built, so a reversal partway through continues from
            // the value currently drawn instead of jumping.
            val progressOrigin = this@LoadingPinView.progress
            addUpdateListener {
                val p = (it as ValueAnimator).animatedFraction
                this@LoadingPinView.progress = interpolate(progressOrigin, progress, p, decelerateStrongInterpolatorInstance)
                invalidate()
            }
        }
        // Cancels the previous transition so that two tweens never write progress at the same
        // time.
        transitionAnimator?.cancel()
        transitionAnimator = animator
        animator.start()
    }

    private fun startRepeatAnimation() {
        // The null check makes calls during an active pulse do nothing, so at most one pulse
        // animator runs.
        if (repeatAnimator == null) {
            val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                repeatCount = ValueAnimator.INFINITE
                duration = animationDuration
                interpolator = linearInterpolatorInstance
                addUpdateListener {
                    // Skips frames once the pulse has been dropped, so a cleared animator cannot
                    // change pulseScale again.
                    if (repeatAnimator != null) {
                        val p = (it as ValueAnimator).animatedFraction
                        // In the first half of each cycle, p * 2 goes through the deceleration
                        // curve, so the scale rises from 1 toward 2. In the second half, (p - 0.5)
                        // * 2 goes through the acceleration curve and brings it back. At p = 0.5
                        // the first branch gives 1 + curve(1).
                        pulseScale = if (p > .5f) 2f - accelerateInterpolatorInstance.getInterpolation((p - .5f) * 2) else 1 + decelerateInterpolatorInstance.getInterpolation(p * 2)
                        invalidate()
                    }
                }
                removeAllListeners()
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                        // The pulse ends only at a cycle boundary after loading turns false, and
                        // the dot is reset to scale 1.
                        if (!loading) {
                            cancel()
                            repeatAnimator = null
                            pulseScale = 1f
                            invalidate()
                        }
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        pulseScale = 1f
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        pulseScale = 1f
                    }

                    override fun onAnimationStart(animation: Animator) {}
                })
            }
            repeatAnimator = animator
            animator.start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Detaching discards the pulse, so it is rebuilt here if loading is still on.
        if (loading) {
            startRepeatAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        repeatAnimator?.cancel()
        repeatAnimator = null
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // Both coordinates use half the canvas width, so the head centre sits at (12, 12)
        // density-scaled pixels in the 24-wide view.
        val centeredLeft = canvas.width / 2f
        val centeredRight = canvas.width / 2f
        // The stem starts 2 density pixels above the circle's bottom edge and runs 22 * (0.55 +
        // 0.45 * progress) density pixels. That is 22 when progress is 1 and 12.1 when it is 0. It
        // is drawn first so the head covers its top.
        canvas.drawLine(
            centeredLeft,
            centeredRight + outerRadius - (2 * density + 0.5f).toInt(),
            centeredLeft,
            centeredRight + outerRadius - (2 * density + 0.5f).toInt() + (22 * density + .5f).toInt() * (0.55f + (0.45f * progress)),
            linePaint
        )
        canvas.drawCircle(centeredLeft, centeredRight, outerRadius, fillPaint)
        canvas.drawCircle(centeredLeft, centeredRight, innerRadius * pulseScale, dotPaint)
    }
}
