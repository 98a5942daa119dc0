/*
 * Bottom sheet showing the payment-complete layout. show() starts the frame animation on the
 * animation view's background, if it is an AnimationDrawable, and schedules dismissal after 3
 * seconds. onStop drops that pending dismissal.
 */
package com.zallerex.mobikeapp.mocar.model

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import android.support.design.widget.BottomSheetDialog
import com.airbnb.lottie.LottieAnimationView
import com.zallerex.mobikeapp.R

class PayCompleteDialog(context: Context) : BottomSheetDialog(context) {

    /**
     * Runs before handler is initialised, because initialisers run in declaration order, so
     * showLayout must not touch handler.
     */
    init {
        showLayout()
    }

    private val handler = Handler(Looper.getMainLooper())

    fun showLayout() = setContentView(R.layout.mocar_pay_complete)

    override fun show() {
        super.show()
        start()
    }

    fun start() {
        // Crashes if the layout lacks this id. Only the view's background drawable is animated
        // here.
        val viewMocarSuccessAnimation = findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.viewMocarSuccessAnimation)!!
        val animationSuccess = viewMocarSuccessAnimation.background
        if (animationSuccess is AnimationDrawable) {
            animationSuccess.start()
        }
        // Auto-closes 3000 ms after each show.
        handler.postDelayed({
            dismiss()
        }, 3000)
    }

    override fun onStop() {
        super.onStop()
        // A null token removes every pending runnable, so dismiss cannot fire after the dialog
        // stops.
        handler.removeCallbacksAndMessages(null)
    }
}
