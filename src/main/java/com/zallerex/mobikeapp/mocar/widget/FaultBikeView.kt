/*
 * Inflates a panel holding a question with two answer buttons and a thanks panel, and switches
 * from one to the other. bindCar resets both panels and wires the buttons. Either answer leads to
 * animateToThanks; the fault answer first calls reportShortTrip for the car and moves on even when
 * that call fails. When the thanks panel finishes sliding in, the success animation plays, the
 * thanks text appears and showCallback is told to dismiss.
 */
package com.zallerex.mobikeapp.mocar.widget

import android.app.Activity
import android.text.Html
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.OperationConfig
import com.zallerex.mobikeapp.mocar.api.MocarApiHolder
import com.zallerex.mobikeapp.ui.ZallerexButton
import com.zallerex.mobikeapp.ui.ErrorHandler.showErrorToast
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class FaultBikeView(private val activity: Activity, private val showCallback: DismissCallback) : SplashConfigProvider {
    override fun currentConfig(): OperationConfig? = loadConfig()

    /**
     * Inflated with no parent, so the owner must add rootView to a container itself.
     */
    val rootView: View = View.inflate(activity, R.layout.fault_bike_short_riding, null)

    /**
     * Each `!!` lookup throws at construction if the layout lacks that id.
     */
    private val layoutFaultAsk: View = rootView.findViewById<View>(R.id.layout_fault_ask)!!
    private val txtJustCloseFault: TextView = rootView.findViewById<TextView>(R.id.txt_just_close_fault_bike)!!
    private val buttonHadFault: ZallerexButton = rootView.findViewById<ZallerexButton>(R.id.txt_had_fault)!!
    private val buttonNoFault: ZallerexButton = rootView.findViewById<ZallerexButton>(R.id.txt_no_fault)!!

    private val layoutThanks: View = rootView.findViewById<View>(R.id.layout_thanks)!!
    private val imgFeedbackSuccess: LottieAnimationView = rootView.findViewById<LottieAnimationView>(R.id.img_feedback_success)!!
    private val txtThanks: TextView = rootView.findViewById<TextView>(R.id.txt_thanks)!!

    fun bindCar(carId: String) {
        // Resets the panels so a view left on the thanks panel by an earlier call can be bound
        // again.
        layoutThanks.visibility = View.INVISIBLE
        layoutFaultAsk.visibility = View.VISIBLE
        txtJustCloseFault.text = Html.fromHtml(activity.getString(R.string.fault_just_close_fault_car))
        buttonNoFault.setOnClickListener {
            animateToThanks()
        }
        buttonHadFault.setOnClickListener {
            // The thanks transition runs whether the report completes or fails; on failure the
            // error toast is shown first.
            MocarApiHolder.getApi().reportShortTrip(carId).subscribe(Action {
               animateToThanks()
            }, Consumer<Throwable> {
                showErrorToast(it)
                animateToThanks()
            })
        }
    }

    /**
     * Slides the question panel out to the left while the thanks panel slides in from the right.
     */
    private fun animateToThanks() {
        val outAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left)
        val thankInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right)
        layoutFaultAsk.startAnimation(outAnimation)
        layoutThanks.startAnimation(thankInAnimation)
        thankInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }

            // The success animation, thanks text and dismiss callback wait for the slide-in to
            // end, so the owner is told only after the thanks panel is in place.
            override fun onAnimationEnd(p0: Animation?) {
                imgFeedbackSuccess.playAnimation()
                txtThanks.visibility = View.VISIBLE
                showCallback.onDismiss()
            }

        })
        // Final visibility is set at once. An INVISIBLE view with a running view animation is
        // still drawn, so the question panel stays visible while it slides out and vanishes when
        // its animation ends.
        layoutThanks.visibility = View.VISIBLE
        layoutFaultAsk.visibility = View.INVISIBLE
    }

    /**
     * Implemented by the owner; called at the end of each thanks transition.
     */
    interface DismissCallback {
        fun onDismiss()
    }
}
