/*
 * Gives car screens a base activity with one helper. It fades the action bar, and on Lollipop and
 * later the status bar, from the toolbar's current solid color to a target color over a given
 * duration.
 */
package com.zallerex.mobikeapp.car.base

import android.animation.ValueAnimator
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import com.zallerex.android.graphics.ColorUtils
import com.zallerex.mobikeapp.app.ZallerexActivity

abstract class CarBaseActivity : ZallerexActivity() {


    /**
     * Does nothing unless the toolbar exists and its background is a ColorDrawable, because the
     * start color is read from that drawable.
     */
    protected fun animateToolbarColor(targetColor: Int, duration: Long) {
        val toolbar = this.mToolbar
        val background = toolbar?.background
        if (background != null && background is ColorDrawable) {
            val startColor = background.color
            // Animates a 0 to 1 fraction rather than colors, and each frame blends the fixed start
            // color toward the target by that fraction.
            val colorAnimation = ValueAnimator.ofFloat(0f, 1f).apply {
                this.addUpdateListener {
                    // 渐变过程
                    val alpha = it.animatedFraction
                    // 设置颜色
                    val color = ColorUtils.blend(startColor, targetColor, alpha)
                    supportActionBar?.setBackgroundDrawable(ColorDrawable(color))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            //set dark status bar icons
                            val decor = window.decorView
                            // On API 23 and up, each frame also asks for dark status bar icons.
                            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        }
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        setStatusBarColorCompat(color);
                    }
                }
            }
            colorAnimation.duration = duration
            colorAnimation.interpolator = LinearInterpolator()
            colorAnimation.start()
        }
    }
}
