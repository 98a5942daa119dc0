/*
 * Builds and shows a bottom sheet summing up an e-bike before unlock: remaining mileage, battery
 * icon, bike number, and either a discount offer or the city start price. showBikeInfo inflates a
 * fresh layout on each call, opens it through the activity's bottomSheet helper, forces it fully
 * expanded, then fills the views from UnlockInfo. The optional callback gets onShowing before the
 * sheet opens, onConfirmed from the confirm button, and onDismissed from the close button or the
 * dismiss Runnable. A local bottomSheet reference is shared by the listeners and cleared once the
 * sheet goes away.
 */
package com.zallerex.mobikeapp.ebike.logic

import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zallerex.android.app.AndroidActivity
import com.zallerex.android.app.AppContext
import com.zallerex.android.getFormattedString
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.SpockRepositoryHolder
import com.zallerex.mobikeapp.data.OperationType
import com.zallerex.mobikeapp.data.UnlockInfo
import com.zallerex.mobikeapp.ebike.util.EBikeDisplayUtils
import com.zallerex.mobikeapp.ui.i18ncopy.formatWithOptions
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder

class EbikeInfoSheet(val activity: AndroidActivity) {

    /**
     * Every call goes through a safe call, so passing a null callback just skips these
     * notifications.
     */
    interface BikeInfoCallback {
        fun onShowing()
        fun onConfirmed()
        fun onDismissed()
    }

    fun showBikeInfo(unlockInfo: UnlockInfo, callback: BikeInfoCallback?) {
        val bikeInfoSheetView =
            LayoutInflater.from(activity).inflate(R.layout.layout_ebike_info, null, false)
        val discountLayout = bikeInfoSheetView.findViewById<RelativeLayout>(R.id.rl_discount)
        val tvDiscountCard = bikeInfoSheetView.findViewById<TextView>(R.id.tv_discount_card)
        val ivRemainKm = bikeInfoSheetView.findViewById<ImageView>(R.id.iv_remain_km)
        val tvRemainKm = bikeInfoSheetView.findViewById<TextView>(R.id.tv_remain_km)
        val tvBikeNo = bikeInfoSheetView.findViewById<TextView>(R.id.tv_bike_no)
        val tvStartPrice = bikeInfoSheetView.findViewById<TextView>(R.id.tv_start_price)
        val btnConfirmInfo = bikeInfoSheetView.findViewById<Button>(R.id.btn_confirm_info)
        val ivClose = bikeInfoSheetView.findViewById<ImageView>(R.id.iv_close)

        // Declared before it is assigned so the dismiss Runnable and the click listeners can
        // capture it and clear it.
        var bottomSheet: BottomSheetDialog? = null

        // Fires before the dialog is created, so the caller is notified even before the sheet
        // appears.
        callback?.onShowing()

        bottomSheet = activity.bottomSheet(
            bikeInfoSheetView,
            true,
            false,
            Runnable {
                callback?.onDismissed()
                bottomSheet = null
            }
        )

        (((bottomSheet?.window?.findViewById(R.id.design_bottom_sheet)) as? View)?.setBackgroundResource(android.R.color.transparent))

        // The inflated view gets a parent only after bottomSheet attaches it;
        // BottomSheetBehavior.from then forces the expanded state so the sheet does not open
        // half-collapsed.
        val contentParent = bikeInfoSheetView.parent
        if (contentParent is View) {
            (BottomSheetBehavior.from(contentParent)).setState(BottomSheetBehavior.STATE_EXPANDED)
        }

        // A null mileage is shown as 0.
        tvRemainKm.text = (unlockInfo.remainMileagePurepower ?: 0).toString()
        tvBikeNo.text = getFormattedString(R.string.zallerex_ebike_bike_no, unlockInfo.bikeId)
        ivRemainKm.setImageResource(EBikeDisplayUtils.getBatteryDrawable(unlockInfo.batteryPowerIndex))
        // The discount branch needs both the discount icon type and a positive percent; the
        // price-link handler below checks the same condition.
        if (unlockInfo.discountIconType == OperationType.EBIKE_DISCOUNT_BIKE.value && unlockInfo.discountPercent > 0) {
            // In Chinese the raw value is shown; otherwise it becomes the percentage off, e.g. 8
            // gives (10 - 8) * 10 = "20%".
            val discountPercent = if (AppContext.instance.getCurrentLanguage() == "zh") {
                unlockInfo.discountPercent.toString()
            } else {
                ((10 - unlockInfo.discountPercent) * 10).toString() + "%"
            }
            val discountCard = getFormattedString(
                R.string.zallerex_ebike_discount_bike_card, discountPercent
            )
            tvStartPrice.text =
                Html.fromHtml(
                    getFormattedString(
                        R.string.zallerex_ebike_info_discount_bike_tips, discountCard
                    )
                )
            // The card label wraps the value in the card string only in Chinese; other languages
            // show the bare percentage.
            tvDiscountCard.text = if (AppContext.instance.getCurrentLanguage() == "zh") {
                getFormattedString(R.string.zallerex_ebike_discount_bike_card, discountPercent)
            } else {
                discountPercent
            }
            discountLayout.visibility = View.VISIBLE
        } else {
            // With no discount, the hint shows the city's configured start price, formatted with
            // one fraction digit.
            val startPrice = formatWithOptions(
                SpockRepositoryHolder.getInstance().a().spockCityConfigV2.startPrice.toLong(),
                fractionDigit = 1
            )
            tvStartPrice.text = getFormattedString(R.string.zallerex_ebike_price_tips, startPrice)
            discountLayout.visibility = View.GONE
        }
        // Tapping the price text opens the discount guide page when a discount applies, and the
        // price-rule page otherwise.
        tvStartPrice.setOnClickListener {
            activity.startActivity(
                BaseWebViewActivity.createIntent(
                    "",
                    if (unlockInfo.discountIconType == OperationType.EBIKE_DISCOUNT_BIKE.value && unlockInfo.discountPercent > 0) H5UrlBuilder.buildDiscountGuideUrl()!! else H5UrlBuilder.buildSpockPriceRuleUrl()
                )
            )
        }
        // The callback runs before the sheet is dismissed, and the reference is cleared afterwards
        // so later taps do nothing.
        btnConfirmInfo.setOnClickListener {
            callback?.onConfirmed()
            bottomSheet?.dismiss()
            bottomSheet = null
        }

        ivClose.setOnClickListener {
            callback?.onDismissed()
            bottomSheet?.dismiss()
            bottomSheet = null
        }
    }
}
