/*
 * Positive-button action of the auto-renew dialog. Based on the payment's auto-renew code, it
 * either opens the WeChat no-auth payment flow or triggers auto-renew with the agree-price-change
 * status.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.mobikeapp.api.MemberRepository
import com.zallerex.mobikeapp.car.pay.wxnoauth.WxNoAuthLoadingActivity
import com.zallerex.mobikeapp.ui.home.autorenew.AutoRenewStatus
import com.zallerex.mobikeapp.ui.home.autorenew.DialogType

internal class AutoRenewConfirmAction(
        private val memberPayment: MemberRepository.MemberPayment,
        private val handler: AutoRenewHandler) : () -> Unit {
    override fun invoke() {
        confirmAutoRenew()
    }

    private fun confirmAutoRenew() {
        // Only the WECHAT_FREE code opens the payment activity, with a WxNoAuthCallback for its
        // result. Every other code, PRICE_CHANGE included, is treated as agreeing to the new
        // price.
        if (memberPayment.paymentInfo.autoRenewCode ==
                DialogType.WECHAT_FREE.value) {
            WxNoAuthLoadingActivity.start(handler.mainActivity.activity, true,
                    WxNoAuthCallback())
        } else {
            MainTabActivity._triggerAutoRenew(
                handler.mainActivity,
                AutoRenewStatus.AGREE_PRICE_CHANGE.value)
        }
    }
}
