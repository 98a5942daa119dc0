/*
 * Renders a carpool trip that is under way: a driver block, time and place rows, a companion
 * indicator and a bottom action area made of a booking button, a paying button and a pay-success
 * animation. Each public bind method starts with bindTripHeader, then sets up the bottom area and
 * pool message for its stage: plain detail, arrival with an optional pay animation, prepay, or
 * paying. The controller must be set with setController before clicks can reach its presenter.
 * showPayLoading links the pay animation to showTip, so the confirm tip waits until that animation
 * ends.
 */
package com.zallerex.mobikeapp.carpool.detail.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.theme.TipPopup
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.api.response.TripDetailBean
import com.zallerex.mobikeapp.car.api.response.carpool.CompanionInfo
import com.zallerex.mobikeapp.carpool.CarpoolCallback
import com.zallerex.mobikeapp.carpool.DriverInfoBinder
import com.zallerex.mobikeapp.carpool.detail.CarpoolDetailView
import com.zallerex.mobikeapp.carpool.index.dialog.TimeSelectDialog
import com.zallerex.mobikeapp.model.utils.CropCircleTransformation
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.view.TripButton
import com.squareup.picasso.Picasso

import java.util.Date

class CarPoolDetailInProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
  /**
   * Null until setController runs; every use goes through a safe call, so clicks before then do
   * nothing.
   */
  private var controller: CarpoolDetailView? = null
  /**
   * The one tip popup on screen; showTip dismisses it before showing a new one, so tips never
   * stack.
   */
  var showingTipPopupWindow: TipPopup? = null
  /**
   * True while the pay-success animation plays; showTip reads it to hold back the confirm tip.
   */
  var showPayLoading = false
  var showTipConfirm = false
  /**
   * Null when the inflated layout has no driver block, in which case bindTripHeader skips the
   * driver data.
   */
  var driverInfoView: CarpoolCallback? = null

  init {
    // The layout is attached to this FrameLayout, so every findViewById below searches its views.
    LayoutInflater.from(context).inflate(R.layout.ridehailing_carpool_inprogress_init, this, true)
    driverInfoView = findViewById<RelativeLayout>(R.id.ridehailing_inprogress_driver_layout)?.let {
      // Passes a call request on to the controller only when the number is not blank.
      DriverInfoBinder(it, onCallClicked = { phoneNo ->
        if (phoneNo.isNotBlank()) {
          controller?.showMessage(phoneNo)
        }
      })
    }
  }

  /**
   * Must run before the user taps the booking button, or the click handlers have no presenter to
   * call.
   */
  fun setController(control: CarpoolDetailView) {
    this.controller = control
  }

  /**
   * The confirm tip is held back while the pay animation plays; onAnimationEnd clears the flag and
   * calls this again. Other tips always show at once.
   */
  fun showTip(resId: Int) {
    if (resId == R.string.carpool_tip_need_confirm) {
      showTipConfirm = true
      if (showPayLoading) {
        return
      }
    }
    val addButton = findViewById<View>(R.id.ridehailing_carpool_index_bookingTipAnchor)
    showingTipPopupWindow?.dismiss()
    showingTipPopupWindow = TipPopup(context, addButton, context.getString(resId), 0)
    showingTipPopupWindow?.show()
  }

  /**
   * Shared first step of every bind method: it fills the driver block, the time and place rows and
   * the companion row.
   */
  private fun bindTripHeader(tripDetailBean: TripDetailBean) {
    driverInfoView?.onCarpoolResult(tripDetailBean.driverInfo)
    // A value of zero or less leaves the previous time text in place; a positive value is used as
    // epoch milliseconds.
    if (tripDetailBean.bookDuration > 0) {
      val date = Date(tripDetailBean.bookDuration)
      findViewById<TextView>(R.id.ridehailing_carpool_timeinfo_time)?.text = TimeSelectDialog.FORMATTER.format(date)
    }

    tripDetailBean.planStartPlace?.let {
      findViewById<TextView>(R.id.ridehailing_carpool_timeinfo_pointa)?.text = it
    }

    tripDetailBean.planEndPlace?.let {
      findViewById<TextView>(R.id.ridehailing_carpool_timeinfo_pointb)?.text = it
    }

    showCompanion(tripDetailBean.companionInfo)

    // Runs after showCompanion, which forces both views visible; when joinable is null or not 1
    // they become INVISIBLE here and keep their space.
    findViewById<TextView>(R.id.ridehailing_carpool_timeinfo_pool)?.visibility = if (tripDetailBean.joinable != null && tripDetailBean.joinable == 1) View.VISIBLE else View.INVISIBLE
    findViewById<LinearLayout>(R.id.ridehailing_carpool_companion_container)?.visibility = if (tripDetailBean.joinable != null && tripDetailBean.joinable == 1) View.VISIBLE else View.INVISIBLE
  }

  /**
   * 显示行程信息
   */
  fun bindTripDetail(tripDetailBean: TripDetailBean) {
    // Only the text rows change here; the buttons keep whatever state earlier calls gave them.
    bindTripHeader(tripDetailBean)
    bindPoolMessage(tripDetailBean)
  }

  /**
   * 显示行程信息
   */
  fun bindTripDetailWithLoading(tripDetailBean: TripDetailBean, showPayLoading: Boolean) {
    bindTripHeader(tripDetailBean)

    // Set before the animation starts so that a confirm tip asked for while it plays is held back.
    this.showPayLoading = showPayLoading

    if (showPayLoading) {
      // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
      // the animation covers it.
      findViewById<TripButton>(R.id.ridehailing_carpool_index_bookingbtn).visibility = View.INVISIBLE
      findViewById<Button>(R.id.ridehailing_carpool_paying).visibility = View.GONE
      findViewById<LottieAnimationView>(R.id.ridehailing_carpool_paysuccess).visibility = View.VISIBLE
      findViewById<LottieAnimationView>(R.id.ridehailing_carpool_paysuccess).a(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
          findViewById<TripButton>(R.id.ridehailing_carpool_index_bookingbtn).visibility = View.VISIBLE
          findViewById<Button>(R.id.ridehailing_carpool_paying).visibility = View.GONE
          findViewById<LottieAnimationView>(R.id.ridehailing_carpool_paysuccess).visibility = View.GONE
          findViewById<LottieAnimationView>(R.id.ridehailing_carpool_paysuccess).clearAnimation()
          // Cleared before the next line, or showTip would return early and the confirm tip would
          // not appear.
          this@CarPoolDetailInProgressView.showPayLoading = false

          showTip(R.string.carpool_tip_need_confirm)
        }

        // A cancelled animation does not run the restore steps in onAnimationEnd.
        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationStart(animation: Animator) {

        }
      })
      findViewById<LottieAnimationView>(R.id.ridehailing_carpool_paysuccess).c()
    } else {
      findViewById<TripButton>(R.id.ridehailing_carpool_index_bookingbtn).visibility = View.VISIBLE
      findViewById<Button>(R.id.ridehailing_carpool_paying).visibility = View.GONE
      findViewById<LottieAnimationView>(R.id.ridehailing_carpool_paysuccess).visibility = View.GONE
      findViewById<LottieAnimationView>(R.id.ridehailing_carpool_paysuccess).clearAnimation()
    }

    // Each bind replaces the earlier click listener, so the button does whatever the most recent
    // bind set up.
    findViewById<TripButton>(R.id.ridehailing_carpool_index_bookingbtn)?.setOnClickListener {
      controller?.presenter?.showLoading()
    }

    findViewById<TripButton>(R.id.ridehailing_carpool_index_bookingbtn)?.let {
      it.setTripButtonText(it.context.getString(R.string.carpool_detail_arrive_text_button))
      it.setRippleColor(true)
    }

    // Overrides the pool message with the arrival message; this stage never calls bindPoolMessage.
    findViewById<TextView>(R.id.ridehailing_carpool_triping_poolmsg).text = context.getString(R.string.carpool_detail_arrive_msg)

  }

  /**
   * 展示支付按钮
   */
  fun bindDetailWithPrepay(tripDetailBean: TripDetailBean) {
    bindTripHeader(tripDetailBean)

    findViewById<TripButton>(R.id.ridehailing_carpool_index_bookingbtn)?.setOnClickListener {
      controller?.presenter?.hideLoading()
    }
    // The amount is treated as hundredths: 1234 becomes 12.34 and is shown as "12.34" followed by
    // the currency unit.
    val payAmount = tripDetailBean.feeInfo?.actualPayMoney?.div(100.0).toString()
    findViewById<TripButton>(R.id.ridehailing_carpool_index_bookingbtn)?.let {
      it.setTripButtonText(it.context.getString(R.string.carpool_detail_prepay_text, payAmount + " " + UserPreferences.getInstance().currency.unit))
      it.setRippleColor(true)
    }

    // Runs after the button setup; the buttons' visibility is not changed in this stage.
    bindPoolMessage(tripDetailBean)
  }


    /**
     * The tag under R.id.animator holds any rotation started by an earlier call, so that rotation
     * is ended first. Without this, each call would add another endless rotation to the same
     * image.
     */
    fun showCompanion(companion: CompanionInfo?) {
        findViewById<ImageView>(R.id.ridehailing_carpool_companion_image).getTag(R.id.animator)?.let {
            if (it is Animator) {
                it.end()
            }
        }


        findViewById<TextView>(R.id.ridehailing_carpool_timeinfo_pool)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ridehailing_carpool_companion_container)?.visibility = View.VISIBLE

        // A known companion gets an avatar cropped to a circle and the success text; a null
        // companion gets a spinning loading image and the pooling text.
        if (companion != null) {
            Picasso.with(context).load(companion.logoUrl).a(R.drawable.avatar_default_login)
                    .d()
                    .transform(CropCircleTransformation(context, -1))
                    .f()
                    .into(findViewById<ImageView>(R.id.ridehailing_carpool_companion_image))
            findViewById<TextView>(R.id.ridehailing_carpool_companion_text).text = context.getString(R.string.carpool_detail_pooling_success)
        } else {
            Picasso.with(context).load(R.drawable.ridehailing_carpool_companion_loading)
                    .a(R.drawable.ridehailing_carpool_companion_loading)
                    .d()
                    .into(findViewById<ImageView>(R.id.ridehailing_carpool_companion_image))
            // One full turn takes 1000 ms and repeats forever from 0 degrees; the linear
            // interpolator keeps the speed even, so the turn has no visible pause.
            val anim = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ridehailing_carpool_companion_image), View.ROTATION, 0f, 360f)
                    anim.duration = 1000

            anim.repeatCount = ValueAnimator.INFINITE
            anim.repeatMode = ValueAnimator.RESTART

            anim.interpolator = LinearInterpolator()
            anim.start()
            // Stored on the view so that the next showCompanion call can end it.
            findViewById<ImageView>(R.id.ridehailing_carpool_companion_image).setTag(R.id.animator, anim)

            findViewById<TextView>(R.id.ridehailing_carpool_companion_text).text = context.getString(R.string.carpool_detail_pooling)

        }
    }

    fun showPaySuccess() {
        showToast(R.string.pay_success)
  }


  /**
   * Picks one of four messages: joinable with a coupon, joinable without a coupon, not joinable
   * with a coupon, or empty text. Amounts are hundredths: a coupon of 250 gives "2.5", and a
   * missing fee gives "0.0".
   */
  private fun bindPoolMessage(tripDetailBean: TripDetailBean) {
    if (tripDetailBean.joinable != null && 1 == tripDetailBean.joinable) {
      val message = SpannableStringBuilder()
      val couponAmount: Int = tripDetailBean.feeInfo?.couponSettleAmount ?: 0
      val joinSaveAmount: Int = tripDetailBean.feeInfo?.joinSaveFee ?: 0
      val joinSaveAmountStr = (joinSaveAmount / 100.0f).toString()
      val message_text: CharSequence
      if (couponAmount > 0) {
        val couponAmountStr = (couponAmount / 100.0f).toString()
        message_text = context.getString(R.string.carpool_detail_pool_msg_coupon, couponAmountStr + " " + UserPreferences.getInstance().currency.unit, joinSaveAmountStr + " " + UserPreferences.getInstance().currency.unit)
        message.append(message_text)
        // The amount text is found again inside the formatted string, so only the number, not the
        // currency unit, gets the highlight color.
        val couponAmtPos = message.indexOf(couponAmountStr)
        val joinSaveAmountPos = message.indexOf(joinSaveAmountStr)
        message.setSpan(ForegroundColorSpan(Color.parseColor("#f05b48")), couponAmtPos, couponAmtPos + couponAmountStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        message.setSpan(ForegroundColorSpan(Color.parseColor("#f05b48")), joinSaveAmountPos, joinSaveAmountPos + joinSaveAmountStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
      } else {
        message_text = context.getString(R.string.carpool_detail_pool_msg_no_coupon, joinSaveAmountStr + " " + UserPreferences.getInstance().currency.unit)
        message.append(message_text)
        val joinSaveAmountPos = message.indexOf(joinSaveAmountStr)
        message.setSpan(ForegroundColorSpan(Color.parseColor("#f05b48")), joinSaveAmountPos, joinSaveAmountPos + joinSaveAmountStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
      }
      findViewById<TextView>(R.id.ridehailing_carpool_triping_poolmsg).text = message
    } else {
      // A missing fee counts as zero, so a trip that is not joinable and has no coupon shows empty
      // text.
      val couponAmount: Int = tripDetailBean.feeInfo?.couponSettleAmount ?: 0
      if (couponAmount > 0) {
        val couponAmountStr = (couponAmount / 100.0f).toString()
        val message = SpannableStringBuilder()
        message.append(context.getString(R.string.carpool_detail_pool_msg_coupon_not_join, couponAmountStr + " " + UserPreferences.getInstance().currency.unit))
        val couponAmtPos = message.indexOf(couponAmountStr)
        message.setSpan(ForegroundColorSpan(Color.parseColor("#f05b48")), couponAmtPos, couponAmtPos + couponAmountStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.ridehailing_carpool_triping_poolmsg).text = message
      } else {
        findViewById<TextView>(R.id.ridehailing_carpool_triping_poolmsg).text = ""
      }
    }
  }

  /**
   * Same set-up as the prepay stage, then switches the bottom area to the paying button.
   */
  fun bindDetailPaying(tripDetailBean: TripDetailBean) {
    bindTripHeader(tripDetailBean)
    findViewById<TripButton>(R.id.ridehailing_carpool_index_bookingbtn)?.setOnClickListener {
      controller?.presenter?.hideLoading()
    }
    val payAmount = tripDetailBean.feeInfo?.actualPayMoney?.div(100.0).toString()
    findViewById<TripButton>(R.id.ridehailing_carpool_index_bookingbtn)?.let {
      it.setTripButtonText(it.context.getString(R.string.carpool_detail_prepay_text, payAmount + " " + UserPreferences.getInstance().currency.unit))
      it.setRippleColor(true)
    }
    bindPoolMessage(tripDetailBean)
    setPayingButtonVisible(true)
  }

  /**
   * The booking and paying buttons take turns showing; the booking button goes INVISIBLE while the
   * paying button goes GONE, so only the booking button keeps its space when hidden.
   */
  fun setPayingButtonVisible(visible: Boolean) {
    if (visible) {
      findViewById<TripButton>(R.id.ridehailing_carpool_index_bookingbtn).visibility = View.INVISIBLE
      findViewById<Button>(R.id.ridehailing_carpool_paying).visibility = View.VISIBLE
    } else {
      findViewById<TripButton>(R.id.ridehailing_carpool_index_bookingbtn).visibility = View.VISIBLE
      findViewById<Button>(R.id.ridehailing_carpool_paying).visibility = View.GONE
    }
  }
}
