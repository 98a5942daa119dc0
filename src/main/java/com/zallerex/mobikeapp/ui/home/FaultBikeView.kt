/*
 * Builds a prompt, from a layout the caller attaches through rootView, that asks whether the bike
 * just closed was faulty. show() resets the prompt to the question and binds both buttons to the
 * given bike and order. Each button records tracking events, and the fault button also submits a
 * report. Both paths end in playThanksAnimation, which swaps in the thanks layout and then
 * notifies the callback.
 */
package com.zallerex.mobikeapp.ui.home

import android.text.Html
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.ui.ZallerexButton
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider

class FaultBikeView(
        private val activity: ZallerexActivity,
        private val showCallback: FaultBikeView.Callback2
) : SplashConfigProvider {
    /**
     * Receives onDismiss once the thanks slide-in has finished, right after the success animation
     * starts.
     */
    interface Callback2 {

        fun onDismiss()
    }

    /**
     * Inflated without a parent, so nothing is displayed until the caller adds rootView to a view
     * hierarchy.
     */
    val rootView: View = View.inflate(activity, R.layout.fault_bike_short_riding, null)

    private val askLayout: View = rootView.findViewById(R.id.layout_fault_ask)
    private val faultText: TextView = rootView.findViewById(R.id.txt_just_close_fault_bike)
    private val haveFaultButton: ZallerexButton = rootView.findViewById(R.id.txt_had_fault)
    private val noFaultButton: ZallerexButton = rootView.findViewById(R.id.txt_no_fault)
    private val thanksLayout: View = rootView.findViewById(R.id.layout_thanks)
    private val feedbackAnimation: LottieAnimationView = rootView.findViewById(R.id.img_feedback_success)
    private val thanksText: TextView = rootView.findViewById(R.id.txt_thanks)

    fun show(bikeId: String, orderId: String) {
        // Resetting both layouts lets a reused instance start again at the question after an
        // earlier thanks screen.
        thanksLayout.visibility = View.INVISIBLE
        askLayout.visibility = View.VISIBLE
        faultText.text = Html.fromHtml(activity.getString(R.string.zallerex_fault_just_close_fault_bike))
        // Listeners are replaced on each call, so clicks always use the bikeId and orderId of the
        // latest show().
        noFaultButton.setOnClickListener {
            EventReporter.trackPageEvent("CONFIRM_NOT_ILL_BUTTON",
                    FrontEnd.PageName.SHORTRIDE_ILL_CONFIRM_PAGE)
            val userId = InstanceHolderB.instance.loginInfoHolder.loginInfo?.userId
                    ?: ""
            activity.run { writeModelClick(
                    "b_mobaidanche_POP_SHORT_CYCLING_NOT_FALUT_BIKE_BUTTON_mc",
                    "c_mobaidanche_MAIN_PAGE",
                    mapOf("action_type" to "CLICK",
                            "entity_type" to "BUTTON",
                            "userid" to userId,
                            "isMigrate" to "1"
                    )) }
            playThanksAnimation()
        }
        haveFaultButton.setOnClickListener {
            EventReporter.trackPageEvent("CONFIRM_ILL_BUTTON",
                    FrontEnd.PageName.SHORTRIDE_ILL_CONFIRM_PAGE)
            val userId = InstanceHolderB.instance.loginInfoHolder.loginInfo?.userId
                    ?: ""
            activity.run { writeModelClick(
                    "b_mobaidanche_POP_SHORT_CYCLING_FAULT_BIKE_BUTTON_mc",
                    "c_mobaidanche_MAIN_PAGE",
                    mapOf(
                            "action_type" to "CLICK",
                            "entity_type" to "BUTTON",
                            "userid" to userId,
                            "isMigrate" to "1"
                    )
            ) }
            // The report carries the current location, the bike and order ids and the fixed code
            // "19"; the thanks screen waits for the response.
            InstanceHolderB.instance.api.faultBike
                    .submitFault(currentLocation(), bikeId, null, "19", orderId, null)
                    .subscribe({
                        // A code of 0 counts as accepted; any other code shows the server message
                        // and leaves the question up, so the rider can press again.
                        if (it.code == 0) {
                            playThanksAnimation()
                        } else {
                            showToast(it.message, true)
                        }
                    }, { e: Throwable ->
                        ErrorHandler.showErrorToast(e)
                        // A failed request still moves on to the thanks screen after the error
                        // toast, unlike a non-zero response code.
                        playThanksAnimation()
                    })
        }
    }

    private fun playThanksAnimation() {
        val hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left)
        val showAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right)
        askLayout.startAnimation(hideAnimation)
        thanksLayout.startAnimation(showAnimation)

        showAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            // Runs only when the slide-in ends, so the success animation, the text and the dismiss
            // callback all follow the transition.
            override fun onAnimationEnd(animation: Animation?) {
                feedbackAnimation.playAnimation()
                thanksText.visibility = View.VISIBLE
                showCallback.onDismiss()
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })

        // A view with a running animation is still drawn, so the question slides out even though
        // it is made invisible here.
        thanksLayout.visibility = View.VISIBLE
        askLayout.visibility = View.INVISIBLE
    }
}
