/*
 * Fills a riding section with the trip fee and turns its label into a link to the pricing-rules
 * web page, logging a click event when tapped. It can run through bindFeeInfo or as a plain () ->
 * Unit.
 */
package com.zallerex.mobikeapp.escooter.ui

import com.zallerex.android.appResources
import com.zallerex.android.getDensity
import com.zallerex.android.graphics.sized
import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.EScooterRidingState
import com.zallerex.mobikeapp.databinding.EbikeUnlockingAndRidingBinding
import com.zallerex.mobikeapp.databinding.RidingSectionBinding
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.ui.setTextWithNumbersInDinMedium
import com.zallerex.mobikeapp.ui.i18ncopy.formatWithDefaults
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder

internal class FeeDisplayAction(private val section: RidingSectionBinding, private val ui: EbikeUnlockingAndRidingBinding, private val panel: EScooterUnlockPanel, private val riding: EScooterRidingState.Riding) : () -> Unit {
    override fun invoke() {
        bindFeeInfo()
    }

    fun bindFeeInfo() {
        section.meter.let {
            // The fee passes through toLong() and is then formatted with one fraction digit.
            it.setTextWithNumbersInDinMedium(formatWithDefaults(riding.tripFee.toLong(), true, fractionDigits = 1))
        }
        section.label.text = appResources().getString(R.string.zallerex_ebike_riding_price)
        // A 12 dp rule icon rounded to pixels, for example 36 px square at density 3.0, placed at
        // the label's end.
        section.label.setCompoundDrawablesWithIntrinsicBounds(null, null, appResources().getDrawable(R.drawable.bt_rule).sized((12 * getDensity() + 0.5f).toInt(), (12 * getDensity() + 0.5f).toInt()), null)
        // setOnClickListener replaces the previous listener, so rebinding on each riding update
        // does not stack handlers.
        section.label.setOnClickListener {
            panel.activity.startActivity(BaseWebViewActivity.createIntent("", H5UrlBuilder.buildEscooterPricingRulesUrl()))
            EventReporter.trackPageEvent(
                "FEE_DETAIL_BUTTON",
                FrontEnd.PageName.ESCOOTER_RIDING_PAGE,
                entityType = FrontEnd.EntityType.BUTTON,
                orderNo = riding.orderId,
                bizType = FrontEnd.BizType.ESCOOTER,
                bikeId = riding.bikeInfo?.id
            )
        }
    }
}
