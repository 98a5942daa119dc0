/*
 * Gives screen size and density from the cached DisplayMetrics, converts dp to pixels, and fades a
 * showing dialog in. System bar sizes and the navigation bar flag are looked up among the
 * platform's resources on first read and then kept. fadeInDialog makes the window transparent at
 * once, then after 400 ms raises alpha from 0 to 1 over 150 ms with a decelerating curve.
 */
@file:JvmName("ScreenKt")

package com.zallerex.android

import android.animation.ValueAnimator
import android.app.Dialog
import android.os.Build
import android.view.animation.DecelerateInterpolator

/**
 * Evaluated once when the file loads.
 */
private val marshmallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

fun isMarshmallowOrLater(): Boolean {
    return marshmallowOrLater
}

fun getDensity(): Float {
    return getDisplayMetrics().density
}

fun dpToPx(dpValue: Int): Int {
    // Rounds to nearest for positive input: density 1.5 and 3 dp give 4.5 + 0.5 = 5.0, so 5 px.
    return (getDensity() * dpValue + 0.5f).toInt()
}

fun dpToPx(dpValue: Float): Int {
    return (getDensity() * dpValue + 0.5f).toInt()
}

fun getScreenHeight(): Int {
    return getDisplayMetrics().heightPixels
}

fun getScreenWidth(): Int {
    return getDisplayMetrics().widthPixels
}

val statusBarHeight: Int by lazy {
    val id = getAppResources().getIdentifier("status_bar_height",
            "dimen", "android")
    // getIdentifier returns 0 when the platform lacks the dimen, so this falls back to 25 dp; at
    // density 2 that is 50.5, truncated to 50 px.
    if (id > 0)
        getAppResources().getDimensionPixelSize(id)
    else
        (25f * getDensity() + 0.5f).toInt()
}

val navigationBarHeight: Int by lazy {
    val id = getAppResources().getIdentifier("navigation_bar_height",
            "dimen", "android")
    if (id > 0)
        getAppResources().getDimensionPixelSize(id)
    else
        0
}

val hasNavigationBar: Boolean by lazy {
    val id = getAppResources().getIdentifier("config_showNavigationBar",
            "bool", "android")
    // A missing config resource counts as no navigation bar.
    id > 0 && getAppResources().getBoolean(id)
}

fun fadeInDialog(p: Dialog, keepSystemDim: Boolean, dimAmount: Float? = null) {

    // A dialog that is not showing is left untouched and not animated.
    if (!p.isShowing)
        return

    val animator = ValueAnimator.ofFloat(0.0f, 1.0f)

    val attributes = p.window!!.attributes
    attributes.alpha = 0f

    // Captured before the dim is zeroed, so the animator can restore either the caller's value or
    // the window's own dim.
    val targetDimAmount = dimAmount ?: attributes.dimAmount

    if (keepSystemDim)
        // The dim stays off until the first animation frame sets it back to the target.
        attributes.dimAmount = 0f

    p.window!!.attributes = attributes

    animator.addUpdateListener { animation ->
        try {
            val attributes = p.window!!.attributes
            attributes.alpha = animation.animatedFraction

            if (keepSystemDim) {
                attributes.dimAmount = targetDimAmount
            }

            p.window!!.attributes = attributes
        } catch (e: Exception) {
            // If reading or writing the window fails, stop the animator so later frames do not
            // retry.
            animator.cancel()
        }
    }
    animator.startDelay = 400
    animator.duration = 150
    animator.interpolator = DecelerateInterpolator(1.5f)
    animator.start()
}

// The same values under the names that other files read them by.

val density: Float
    @JvmName("density") get() = getDensity()

val screenDensity: Float
    @JvmName("screenDensity") get() = getDensity()

fun getScreenDensity(): Float = getDensity()

val screenWidth: Int
    @JvmName("screenWidth") get() = getScreenWidth()

val screenHeight: Int
    @JvmName("screenHeight") get() = getScreenHeight()
