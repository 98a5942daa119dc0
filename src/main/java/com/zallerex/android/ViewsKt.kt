package com.zallerex.android

import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.view.ViewCompat
import android.view.View
import android.view.ViewGroup
import java.util.concurrent.atomic.AtomicInteger

val WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT
val MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT

/**
 * Starts at 1 so 0 is never handed out.
 */
private val sNextGeneratedId = AtomicInteger(1)

/**
 * Generates a value suitable for use in [View.setId]. This value will not collide
 * with ID values generated at build time by aapt for R.id.
 *
 * @return a generated ID value
 */
fun generateId(): Int {
    // Retries until the compare-and-set wins, so concurrent callers never get the same value from
    // one step.
    while (true) {
        val result = sNextGeneratedId.get()
        // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
        var newValue = result + 1
        // 0x00FFFFFF is the highest value below IDs whose high byte is set; after it the counter
        // restarts at 1.
        if (newValue > 0x00FFFFFF) {
            newValue = 1 // Roll over to 1, not 0.
        }
        if (sNextGeneratedId.compareAndSet(result, newValue)) {
            return result
        }
    }
}

/**
 * Generate a value suitable for use in [View.setId]. This value will not collide with ID values
 * generated at build time by aapt for R.id.

 * @return a generated ID value
 */
fun newViewId(): Int {
    // View.generateViewId exists only from API 17; older devices use the local counter.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        return View.generateViewId()
    } else {
        return generateId()
    }
}

fun View.setBottomPadding(padding: Int) {
    setPadding(paddingLeft, paddingTop, paddingRight, padding)
}

fun View.setEnabledAndClickable(enabled: Boolean) {
    isEnabled = enabled
    isClickable = enabled
}

fun View.remove() {
    val parent = parent

    if (parent is ViewGroup) {
        val index = parent.indexOfChild(this)
        // A view can report a parent that no longer lists it; index -1 means nothing is removed.
        if (index >= 0) {
            parent.removeViewAt(index)
        }
    }
}

fun View.measureWrapContent() {
    // AT_MOST bounds the view by the screen size, then layout at the origin so measured sizes and
    // bounds match.
    measure(
            View.MeasureSpec.makeMeasureSpec(getScreenWidth(), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(getScreenHeight(), View.MeasureSpec.AT_MOST)
    )
    layout(0, 0, measuredWidth, measuredHeight)
}

fun View.forEachChild(p: (View) -> Unit) {
    // The root view is visited first, then children depth-first.
    p(this)

    if (this !is ViewGroup)
        return

    val count: Int = childCount

    for (i in 0 until count) {
        getChildAt(i)
                .forEachChild(p)
    }
}

fun View.getPositionRelativeTo(parent: View): Point {

    val thisLocation = intArrayOf(0, 0)
    this.getLocationInWindow(thisLocation)

    val parentLocation = intArrayOf(0, 0)
    parent.getLocationInWindow(parentLocation)

    // Both positions are in window coordinates, so the difference is the offset even when parent
    // is not a direct ancestor.
    return Point(thisLocation[0] - parentLocation[0],
            thisLocation[1] - parentLocation[1])
}

fun View.setVisibleOrGone(isVisible: Boolean) {
    val visibility = if (isVisible) View.VISIBLE else View.GONE

    // Writes only on change, skipping a redundant visibility set.
    if (this.visibility != visibility)
        this.visibility = visibility
}

fun View.setVisibleOrInvisible(isVisible: Boolean) {
    val visibility = if (isVisible) View.VISIBLE else View.INVISIBLE

    if (this.visibility != visibility)
        this.visibility = visibility
}

fun View.setBackgroundCompat(drawable: Drawable) {
    ViewCompat.setBackground(this, drawable)
}

val View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color!!

fun View.enlargeTouchArea(size: Int = (getDensity() * 48 + 0.5f).toInt()) {
    // Currently does nothing.
}
