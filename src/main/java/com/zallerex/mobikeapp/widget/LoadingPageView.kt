/*
 * Toggles the whole view's visibility and, through an optional loading image child, a clockwise
 * rotation that runs only while the cover is shown.
 */
package com.zallerex.mobikeapp.widget

import android.view.View
import android.view.animation.AnimationUtils
import com.zallerex.mobikeapp.R

/**
 * A loading cover over a whole page: showLoading makes it visible and spins its image
 * (R.id.loading_page_img, when the layout has one); hideLoading stops the spin and hides it.
 */
class LoadingPageView : android.widget.FrameLayout {

    constructor(context: android.content.Context) : super(context) {}

    constructor(context: android.content.Context, attrs: android.util.AttributeSet) : super(context, attrs) {}

    constructor(context: android.content.Context, attrs: android.util.AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    fun show() = setVisibility(VISIBLE)
    fun hide() = setVisibility(GONE)

    fun showLoading() {
        show()
        // The child is looked up on each call, so nothing breaks when the layout has no such
        // image. The animation is loaded anew every time.
        findViewById<View>(R.id.loading_page_img)?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise))
    }

    fun hideLoading() {
        findViewById<View>(R.id.loading_page_img)?.clearAnimation()
        hide()
    }
}
