/*
 * Receives member payment info and acts only when the main tab is on bike and the auto-renew code
 * is PRICE_CHANGE or WECHAT_FREE. In that case it reports an auto-renew page open and shows an
 * alert dialog. The dialog's title and message come from the payment info, and its button labels
 * depend on the code. Its buttons run AutoRenewConfirmAction and AutoRenewCancelAction, which
 * reach the activity back through this handler's mainActivity. The dialog it creates is handed to
 * the activity through _setAutoRenewDialog.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.android.app.MessageAction
import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.MemberRepository
import com.zallerex.mobikeapp.car.trip.RideTabs
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.ui.home.autorenew.DialogType
import io.reactivex.functions.Consumer

internal class AutoRenewHandler(val mainActivity: MainTabActivity)
    : Consumer<MemberRepository.MemberPayment> {
    override fun accept(memberPayment: MemberRepository.MemberPayment) {
        showAutoRenewDialog(memberPayment)
    }

    /**
     * Any other code, or any tab other than bike, shows nothing and reports nothing.
     */
    private fun showAutoRenewDialog(memberPayment: MemberRepository
            .MemberPayment) {
        // The auto-renew dialog is only shown on the bike tab
        if (MainTabActivity._currentTripType(mainActivity) == RideTabs.BIKE &&
                (memberPayment.paymentInfo.autoRenewCode ==
                        DialogType.PRICE_CHANGE.value ||
                        memberPayment.paymentInfo.autoRenewCode ==
                        DialogType.WECHAT_FREE.value)
        ) {
            // The popup name is PRICE_CHANGE for that code and RENEW_FAIL otherwise, which inside
            // this branch can only mean WECHAT_FREE.
            EventReporter.trackPageOpen(
                pageName = FrontEnd.PageName.AUTO_RENEW_PAGE,
                additionalInfo = EventReporter.buildEntityInfo("",
                    popupName = if (memberPayment.paymentInfo.autoRenewCode ==
                        DialogType.PRICE_CHANGE.value
                    ) "PRICE_CHANGE" else "RENEW_FAIL"))
            // The dialog is built with cancelable and cancel-on-touch-outside both turned off.
            // WECHAT_FREE takes the failed-popup button labels, and PRICE_CHANGE takes the
            // price-change labels.
            MainTabActivity._setAutoRenewDialog(mainActivity, mainActivity.activityOrNull.showAlertDialog(
                memberPayment.paymentInfo.autoRenewTitle,
                memberPayment.paymentInfo.autoRenewMessage,
                positiveAction = MessageAction(mainActivity.getString(
                    if (memberPayment.paymentInfo.autoRenewCode ==
                        DialogType.WECHAT_FREE.value
                    ) R.string.zallerex_auto_renew_failed_popup_comfirm
                    else R.string.zallerex_auto_renew_price_change_popup_comfirm
                ), AutoRenewConfirmAction(memberPayment, this@AutoRenewHandler)),
                negativeAction = MessageAction(mainActivity.getString(
                    if (memberPayment.paymentInfo.autoRenewCode ==
                        DialogType.WECHAT_FREE.value
                    ) R.string.zallerex_auto_renew_failed_popup_cancel
                    else R.string.zallerex_auto_renew_price_change_popup_cancel
                ), AutoRenewCancelAction(this@AutoRenewHandler)),
                cancelable = false,
                cancelableOnTouchOutside = false))
        }
    }
}
