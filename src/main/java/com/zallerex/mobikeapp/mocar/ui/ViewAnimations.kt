/*
 * fadeIn makes a view visible at zero alpha, then animates it to opaque over the given duration.
 */
package com.zallerex.mobikeapp.mocar.ui

import android.view.View

fun fadeIn(view: View, duration: Long) {
    applyFadeIn(view, duration)
}

private fun applyFadeIn(view: View, duration: Long) {
    view.apply {
        visibility = View.VISIBLE
        alpha = 0f
        animate().alpha(1f).setDuration(duration)
    }
}
