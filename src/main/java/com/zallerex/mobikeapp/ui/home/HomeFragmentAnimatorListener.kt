/*
 * An animator listener whose end callback does nothing.
 */
package com.zallerex.mobikeapp.ui.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class HomeFragmentAnimatorListener internal constructor() : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
    }
}
