/*
 * Shows the screen for an e-scooter lock attempt that was refused because the scooter is outside a
 * parking lot, inside a no-parking area or outside the city. The companion launchers put a request
 * type of 1, 2 or 3 into the intent. onCreate uses that type to pick the text, the image and
 * pageName. The OK button returns result 10 to the caller, while the title text opens a force-lock
 * dialog that shows the penalty and calls closeBike with true when confirmed. Each handler reports
 * tracking events only while the riding state is Riding. Every handler reads pageName, which is
 * first set in onCreate.
 */
package com.zallerex.mobikeapp.escooter.ui

import android.app.Activity
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.zallerex.android.app.MessageAction
import com.zallerex.android.appResources
import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.EScooterRidingApiHolder
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.data.CurrencyEnum
import com.zallerex.mobikeapp.data.EScooterRidingState
import com.zallerex.mobikeapp.databinding.PayTitleBinding
import com.zallerex.mobikeapp.ebike.util.EBikeDisplayUtils
import com.zallerex.mobikeapp.escooter.api.escooterApi
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import io.reactivex.Single

class EScooterLockAbnormalPage : ZallerexActivity(true), SplashConfigProvider {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil
            .setContentView(this, R.layout.activity_escooter_abnormal_return) as PayTitleBinding
        // If the caller leaves out the distance, 4000 is used.
        val nearestPkDistance = intent.getIntExtra("nearest_parking_distance", 4000)
        val eScooterId = intent.getStringExtra("eScooter_id")
        // When the short form of the distance comes back empty, the message without a distance is
        // shown. Otherwise the long form of the distance is put into the message.
        val display = EBikeDisplayUtils.formatShortDistance(nearestPkDistance)
        val sub = if (display.isEmpty()) {
            appResources.getString(R.string.zallerex_escooter_lock_abnormal_message_v2)
        } else {
            val distance = EBikeDisplayUtils.formatDistance(nearestPkDistance)
            appResources.getString(R.string.zallerex_escooter_lock_abnormal_message, distance)
        }
        binding.subtitleText.text = sub

        // A missing request type (-1) or an unknown one falls to the else branch. That branch sets
        // only the page name, so the content text and icon stay as the layout defines them.
        pageName = when (intent.getIntExtra("request_type", -1)) {
            1 -> {
                binding.contentText.setText(R.string.zallerex_ebike_abnormal_return_not_arrive_parking)
                binding.closeIcon.setImageResource(R.drawable.ebike_lock_not_parking)
                FrontEnd.PageName.ESCOOTER_NOT_IN_PARKING_LOT_PAGE
            }
            2 -> {
                binding.contentText.setText(R.string.zallerex_ebike_abnormal_return_forbid_parking)
                binding.closeIcon.setImageResource(R.drawable.ebike_lock_forbid_area)
                // Hiding the title text for type 2 also hides the only way to open the force-lock
                // dialog.
                binding.titleText.visibility = View.GONE
                FrontEnd.PageName.ESCOOTER_NO_PARKING_PAGE
            }
            3 -> {
                binding.contentText.setText(R.string.zallerex_ebike_abnormal_return_out_of_city_parking)
                binding.closeIcon.setImageResource(R.drawable.ebike_lock_out_of_city)
                FrontEnd.PageName.ESCOOTER_OUTSIDE_OPERATION_AREA_PAGE
            }
            else -> FrontEnd.PageName.ESCOOTER_NOT_IN_PARKING_LOT_PAGE
        }

        // Result 10 is set before finish so the caller's onActivityResult receives it, together
        // with a request code equal to the launch type. The tracking after finish still runs,
        // because finish only schedules the close.
        binding.okButton.setOnClickListener {
            setResult(10)
            finish()
            val state = EScooterRidingApiHolder.escooterRidingApi.state()
            if (state is EScooterRidingState.Riding) {
                EventReporter.trackPageEvent(
                    "GO_TO_PARKING_LOT_BUTTON",
                    pageName,
                    bizType = FrontEnd.BizType.ESCOOTER,
                    bikeId = state.bikeInfo?.id,
                    orderId = state.orderId,
                    entityType = FrontEnd.EntityType.BUTTON
                )
            }
        }
        binding.titleText.setOnClickListener {
            val priceConfig = escooterApi.priceConfigStore().getValue()
            // The default here is 1, not the -1 used in onCreate. Both defaults still end up at
            // penaltyForNonParkingZone.
            val requestType = intent.getIntExtra("request_type", 1)
            // Types 1, 2 and any other value charge the non-parking-zone penalty. Only type 3 uses
            // penaltyForNonOperation.
            val penalty = when (requestType) {
                1 -> priceConfig.penaltyForNonParkingZone
                2 -> priceConfig.penaltyForNonParkingZone
                3 -> priceConfig.penaltyForNonOperation
                else -> priceConfig.penaltyForNonParkingZone
            }
            val title = appResources.getString(R.string.zallerex_escooter_force_lock_alert_title)
            // The SGD id is used when there is no config or no currency in it.
            val currency = currentConfig()?.lotharJson?.currency ?:
                CurrencyEnum.SGD.id
            // The penalty is divided by 100 before it is shown after the currency symbol, so a
            // stored 500 is shown as 5.
            val penaltyString = "${CurrencyEnum.fromId(currency).symbol}${penalty / 100}"
            val message = appResources.getString(R.string.zallerex_escooter_force_lock_alert_message, penaltyString)
            val actionOK = MessageAction(appResources.getString(R.string.zallerex_confirm), {
                // Because of defer, closeBike is not called until subscription, and at that moment
                // the blocking progress dialog appears. doFinally closes the dialog on success and
                // on error. onErrorReturnItem turns any error into false, so a failed lock leaves
                // the page open with no error reaching the subscriber.
                Single.defer { escooterApi.closeBike(eScooterId, true) }
                    .doOnSubscribe { blockingProgressDialog() }
                    .doFinally { dismissProgressDialog() }
                    .onErrorReturnItem(false)
                    .subscribe { success -> if (success) finish() }
                // This event is reported as soon as the user confirms, without waiting for the
                // closeBike result.
                val riding = EScooterRidingApiHolder.escooterRidingApi.state()
                if (riding is EScooterRidingState.Riding) {
                    EventReporter.trackPageEvent(
                        "CANNOT_TO_PARKING_LOT_CONFIRM_BUTTON",
                        pageName,
                        pageType = FrontEnd.PageType.POP_PAGE,
                        entityType = FrontEnd.EntityType.BUTTON,
                        orderId = riding.orderId,
                        bizType = FrontEnd.BizType.ESCOOTER,
                        bikeId = riding.bikeInfo?.id
                    )
                }
            })
            // Cancel only reports an event; the dialog is dismissed and the page stays open.
            val actionCancel = MessageAction(appResources.getString(R.string.zallerex_tv_cancel), {
                val riding = EScooterRidingApiHolder.escooterRidingApi.state()
                if (riding is EScooterRidingState.Riding) {
                    EventReporter.trackPageEvent(
                        "CANNOT_TO_PARKING_LOT_CANCEL_BUTTON",
                        pageName,
                        pageType = FrontEnd.PageType.POP_PAGE,
                        entityType = FrontEnd.EntityType.BUTTON,
                        orderId = riding.orderId,
                        bizType = FrontEnd.BizType.ESCOOTER,
                        bikeId = riding.bikeInfo?.id
                    )
                }
            })
            // The dialog is shown first, and then a page view for the popup is reported with its
            // popupName.
            alert(title, message, actionOK, actionCancel)
            val riding = EScooterRidingApiHolder.escooterRidingApi.state()
            if (riding is EScooterRidingState.Riding) {
                EventReporter.trackPage(pageName,
                    bizType = FrontEnd.BizType.ESCOOTER,
                    pageType = FrontEnd.PageType.POP_PAGE,
                    orderId = riding.orderId,
                    extras = mapOf("popupName" to "CANNOT_TO_PARKING_LOT_POP"),
                    bikeId = riding.bikeInfo?.id)
            }

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button goes through onBackPressed, so it is tracked the same way as the
        // system back key.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super is not called here, and no result is set before finish. The caller therefore gets the
     * default cancelled result instead of 10.
     */
    override fun onBackPressed() {
        val riding = EScooterRidingApiHolder.escooterRidingApi.state()
        if (riding is EScooterRidingState.Riding) {
            EventReporter.trackPageEvent(
                "BACK_BUTTON",
                pageName,
                pageType = FrontEnd.PageType.POP_PAGE,
                entityType = FrontEnd.EntityType.BUTTON,
                orderId = riding.orderId,
                bizType = FrontEnd.BizType.ESCOOTER,
                bikeId = riding.bikeInfo?.id
            )
        }
        finish()
    }

    /**
     * Set once in onCreate and read by every click handler and by onBackPressed.
     */
    private lateinit var pageName: FrontEnd.PageName

    /**
     * The inflated layout binding is cast to PayTitleBinding, whose views onCreate fills and
     * wires.
     */
    private lateinit var binding: PayTitleBinding

    companion object {

        /**
         * Starts the page with request type 1. The request code is also 1, so the caller can tell
         * which case returned.
         */
        fun launchNotInParkingLot(parent: Activity, bikeId: String, distance: Int) {
            val intent = Intent(parent, EScooterLockAbnormalPage::class.java)
            intent.putExtra("request_type", 1)
            intent.putExtra("eScooter_id", bikeId)
            intent.putExtra("nearest_parking_distance", distance)
            parent.startActivityForResult(intent, 1)
        }

        /**
         * Starts the page with request type 2 and request code 2. In this case the force-lock link
         * is hidden.
         */
        fun launchNoParking(parent: Activity, bikeId: String, distance: Int) {
            val intent = Intent(parent, EScooterLockAbnormalPage::class.java)
            intent.putExtra("request_type", 2)
            intent.putExtra("eScooter_id", bikeId)
            intent.putExtra("nearest_parking_distance", distance)
            parent.startActivityForResult(intent, 2)
        }

        /**
         * Starts the page with request type 3 and request code 3. Its dialog shows the
         * non-operation penalty.
         */
        fun launchOutOfCity(parent: Activity, bikeId: String, distance: Int) {
            val intent = Intent(parent, EScooterLockAbnormalPage::class.java)
            intent.putExtra("request_type", 3)
            intent.putExtra("eScooter_id", bikeId)
            intent.putExtra("nearest_parking_distance", distance)
            parent.startActivityForResult(intent, 3)
        }
    }
}
