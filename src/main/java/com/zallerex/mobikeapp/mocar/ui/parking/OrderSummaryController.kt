/*
 * Fills the trip summary panel. bindOrderSummary writes the duration, distance, fee and a coupon
 * line from an order summary. bindCouponData later rewrites only the coupon line and the fee from
 * coupon data. The coupon view is looked up without !!, so its updates are skipped when the layout
 * lacks it, while the other views are required.
 */
package com.zallerex.mobikeapp.mocar.ui.parking

import android.text.Html
import android.view.View
import android.widget.TextView
import com.zallerex.android.getFormattedString
import com.zallerex.android.getAppString
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.mocar.data.MocarCouponData
import com.zallerex.mobikeapp.mocar.data.MocarOrderSummary
import com.zallerex.mobikeapp.mocar.widget.formatOnePlace
import com.zallerex.mobikeapp.mocar.widget.formatTwoPlaces
import com.zallerex.mobikeapp.ui.setTextInDinMedium

class OrderSummaryController(private val view: View) {
    private val textViewTimeUsed = view.findViewById<TextView>(R.id.textViewTimeUsed)!!
    private val textViewTimeUsedUnit = view.findViewById<TextView>(R.id.textViewTimeUsedUnit)!!
    private val textViewDistanceTraveled = view.findViewById<TextView>(R.id.textViewDistanceTraveled)!!
    private val textViewFeeTillNow = view.findViewById<TextView>(R.id.textViewFeeTillNow)!!
    private val couponText = view.findViewById<TextView>(R.id.textViewCouponDesc)

    fun bindOrderSummary(orderInfo: MocarOrderSummary) {
        val fullDuration = orderInfo.totalDuration
        // Durations over 60 switch to hours with one decimal: 90 gives '1.5' with 小时, while
        // exactly 60 stays '60' with 分钟.
        val isHour = fullDuration > 60
        val value = if (isHour) (fullDuration / 60.0).formatOnePlace() else fullDuration.toString()
        val unit = if (isHour) "小时" else "分钟"
        textViewTimeUsed.setTextInDinMedium(value)
        textViewTimeUsedUnit.text = unit
        textViewDistanceTraveled.setTextInDinMedium(orderInfo.totalDistance.toString())
        textViewFeeTillNow.setTextInDinMedium(orderInfo.payFee.formatTwoPlaces())
        // A positive deduction shows the coupon hint with the amount, rendered as HTML. Otherwise
        // an empty payId gives the no-coupon text and a non-empty payId gives the unused-coupon
        // text.
        if (orderInfo.deductionFee > 0) {
            couponText?.text = Html.fromHtml(getFormattedString(R.string.mocar_coupon_hint, orderInfo.deductionFee.formatTwoPlaces()))
        }
        else {
            if (orderInfo.payId.isEmpty()) {
                couponText?.text = getAppString(R.string.mocar_no_coupon)
            } else {
                couponText?.text = getAppString(R.string.mocar_nouse_coupon)
            }
        }
    }

    fun bindCouponData(couponPayInfo: MocarCouponData) {
        // hasCoupon first chooses between the hint and the no-coupon text. The check below then
        // replaces the text for a coupon that deducts nothing, so hasCoupon with deductionFee 0
        // ends on the unused-coupon text.
        if (couponPayInfo.hasCoupon) {
            couponText?.text = Html.fromHtml(getFormattedString(R.string.mocar_coupon_hint, couponPayInfo.deductionFee.formatTwoPlaces()))
        }
        else {
            couponText?.text = getAppString(R.string.mocar_no_coupon)
        }
        if (couponPayInfo.deductionFee <= 0 &&
                couponPayInfo.hasCoupon) {
            couponText?.text = getAppString(R.string.mocar_nouse_coupon)
        }
        // Only the fee is refreshed here; the time and distance keep the values set by
        // bindOrderSummary.
        textViewFeeTillNow.setTextInDinMedium(couponPayInfo.payFee.formatTwoPlaces())
    }
}
