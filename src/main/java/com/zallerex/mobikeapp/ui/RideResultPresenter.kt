/*
 * Shows the end-of-ride screens and keeps the ride-finished notification in step with the stored
 * ride results. The initializer listens to the bike result store and the eBike result service,
 * posts a notification for each result that is not a short ride, and cancels it when a store emits
 * empty. showRideResult prefers the bike result over the eBike one. It shows either a short-ride
 * fault sheet or the result web page, with an optional coupon dialog first, and then waits on
 * modal completion to show the fence penalty page.
 */
package com.zallerex.mobikeapp.ui

import android.annotation.SuppressLint
import android.os.Handler
import android.support.v4.app.TaskStackBuilder
import com.zallerex.android.app.AppContext
import com.zallerex.android.getAppResources
import com.zallerex.android.os.MainThread
import com.zallerex.common.EventBuilder
import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.api.ServiceHolder
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.blockSingle
import com.zallerex.mobikeapp.data.OperationType
import com.zallerex.mobikeapp.data.RideResultInfo
import com.zallerex.mobikeapp.ebike.ui.discount.DiscountDialogFragment
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.exp.ExpFeatures
import com.zallerex.mobikeapp.ui.home.FaultBikeView
import com.zallerex.mobikeapp.ui.maintab.MainTabActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.zallerex.mobikeapp.web.RideResultWebActivity
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.engine.DiscountAdxSource
import com.zallerex.push.model.NotificationId
import com.zallerex.rxjava.observeMainSingle
import zallerex.android.common.services.ServiceLocator

/**
 * 显示骑行结束页
 */
object RideResultPresenter {


    /**
     * Holds the last task posted for the notification, so that an empty result can remove it
     * before it runs.
     */
    private var delayedTask: Runnable? = null
    private var discountDialog: DiscountDialogFragment? = null

    init {
        // Bike results arrive here with false as the flag that is passed on to the notification
        // intent.
        InstanceHolderB.getInstance().ridingStore().getResultStore().subscribe {
            updateRideFinishNotification(it.toNullable(), false)
        }
        // eBike results arrive here with true, the same value openRideResultWeb derives when an
        // eBike result is present.
        ServiceHolder.getInstance().rideResult.subscribe {
            updateRideFinishNotification(it.toNullable(), true)
        }
    }

    /**
     * 如果骑行结束则显示骑行结果页，否则不作任何处理
     */
    @SuppressLint("CheckResult")
    fun showRideResult(activity: ZallerexActivity) {
        val bikeRideResult = InstanceHolderB.getInstance().ridingStore().getResultStore().getResult()
        // Called on every showRideResult, even when a bike result exists and is chosen below.
        val eBikeRideResult = ServiceHolder.getInstance().rideResult.consumeRideResult()
        // If both results are null, nothing is shown and no modal-completion subscription is made.
        val rideResult = bikeRideResult ?: eBikeRideResult
        if (rideResult != null) {
            if (rideResult.shortRiding == 1) {
                // 短骑行：底部弹窗
                val handler = Handler()
                // Declared before the view so the callback can capture it, and if onDismiss fires
                // before the assignment below, nothing is posted.
                var newRunnable: Runnable? = null
                val faultView = FaultBikeView(activity, object : FaultBikeView.Callback2 {
                    override fun onDismiss() {
                        // Closes the bottom sheet 3000 ms after the fault view reports dismissal.
                        newRunnable?.let { handler.postDelayed(it, 3000) }
                    }
                })
                activity.run { writeModelView(
                        "b_mobaidanche_POP_SHORT_CYCLING_mv",
                        "c_mobaidanche_MAIN_PAGE",
                        mapOf("action_type" to "OPEN_PAGE",
                                "page_type" to "POP_PAGE",
                                "userid" to ServiceLocator.getInstance().getUserInfo().getUserId(),
                                "isMigrate" to "1"
                        )) }
                faultView.show(rideResult.bikeId, rideResult.orderId)
                val bottomSheet = activity.bottomSheet(faultView.rootView, true, false)
                // Assigned only after the sheet exists, because this runnable dismisses that
                // sheet.
                newRunnable = Runnable {
                    bottomSheet.dismiss()
                }
                // If the sheet closes by other means, the pending delayed close is dropped.
                bottomSheet.setOnDismissListener {
                    handler.removeCallbacks(newRunnable)
                }
            } else {
                //骑行结束事件
                val networkRequest = EventReporter.buildNetworkRequest(null, null, null, if (ExpFeatures.bikeHelpLocation) "1" else "0", rideResult.refreshType, null, null, null)
                val entityInfo = EventReporter.buildEntityInfo("", null, rideResult.orderId, null, null, FrontEnd.EntityType.H5_PAGE, FrontEnd.BizType.BIKE, networkRequest, null, null)
                EventReporter.trackPageOpen(null, FrontEnd.PageName.ORDER_BILLING_PAGE, entityInfo)

                //拉取还车优惠券
                if (eBikeRideResult != null && eBikeRideResult.eBikeDiscountInfo.discountIconType == OperationType.EBIKE_DISCOUNT_BIKE.value && !eBikeRideResult.eBikeDiscountInfo.discountCouponId.isNullOrEmpty()) {
                    // Runs only for an eBike result whose icon type is EBIKE_DISCOUNT_BIKE and
                    // whose coupon id is non-empty, and the fetch is observed on the main thread
                    // through blockSingle with the activity's modal UI provider.
                    blockSingle(observeMainSingle(DiscountAdxSource(BusinessType.Spock).fetchDiscountInfo()), activity.modalUiProvider)
                            .subscribe({ discount ->
                                val adxInfo = discount.toNullable()
                                // When the discount result is empty, the result page opens
                                // without the dialog.
                                if (adxInfo != null) {
                                    // Only a non-empty return-car link shows the dialog, while a
                                    // null result, an empty link or a fetch error opens the result
                                    // page directly.
                                    if (!adxInfo.returnCarLink.isNullOrEmpty()) {
                                        discountDialog = DiscountDialogFragment.newInstance(H5UrlBuilder.buildCouponUrl(adxInfo.returnCarLink, eBikeRideResult.eBikeDiscountInfo.discountCouponId)!!, object : DiscountDialogFragment.CloseListener {
                                            // The result page opens after the dialog is closed,
                                            // not alongside it.
                                            override fun onClose() {
                                                openRideResultWeb(activity, rideResult, eBikeRideResult)
                                            }
                                        })
                                        discountDialog?.show(activity.supportFragmentManager, "returnDiscount")
                                    } else {
                                        openRideResultWeb(activity, rideResult, eBikeRideResult)
                                    }
                                } else {
                                    openRideResultWeb(activity, rideResult, eBikeRideResult)
                                }
                            }, {
                                openRideResultWeb(activity, rideResult, eBikeRideResult)
                            })
                } else {
                    openRideResultWeb(activity, rideResult, eBikeRideResult)

                }
            }

            // Reached on both paths, and each call adds another subscription to the modal
            // completion.
            observeModalCompletion(activity)
        }
    }

    private fun openRideResultWeb(activity: ZallerexActivity, rideResult: RideResultInfo, eBikeRideResult: RideResultInfo?) {
        // The second argument is true whenever an eBike result existed, even if the bike result
        // was the one chosen.
        val intent = RideResultWebActivity.buildRideResultIntent(rideResult.orderId, eBikeRideResult != null)
        activity.startActivity(intent)
    }

    private fun observeModalCompletion(activity: ZallerexActivity) {
        // On completion the fence penalty page opens on the given activity, and errors go to
        // ErrorHandler.ignoreAction.
        InstanceHolderB.getInstance().ridingStore().modalCompletion.completable
                .subscribe(
                        {
                            LoginGuards.showFencePenaltyPage(activity)
                        },
                        {
                            ErrorHandler.ignoreAction(it)
                        }
                )
    }

    private fun updateRideFinishNotification(rideResult: RideResultInfo?, modalCompleted: Boolean) {
        // An empty result removes any posted task that has not run yet and cancels the ride-finish
        // notification.
        if (rideResult == null) {
            delayedTask?.let { MainThread.removeFromMainThread(it) }
            delayedTask = null
            NotificationHelper.cancelNotification(NotificationId.RideFinish)
        } else {
            // Short rides get no notification, which matches the bottom-sheet path in
            // showRideResult.
            if (rideResult.shortRiding != 1) {
                delayedTask = Runnable {
                    showRideFinishNotification(rideResult.orderId, modalCompleted)
                }
                // Posted to the main thread instead of shown at once, and the stored reference
                // lets a later empty result remove it.
                MainThread.postOnMainThread(delayedTask!!)
            }
        }
    }

    private fun showRideFinishNotification(orderId: String, modalCompleted: Boolean) {
        val intent = RideResultWebActivity.buildRideResultIntent(orderId, modalCompleted)
        // addParentStack adds the parents the manifest declares for MainTabActivity beneath the
        // result page, so Back from the notification has somewhere to go.
        val builder = TaskStackBuilder.create(AppContext.context)
                .addParentStack(MainTabActivity::class.java)
                .addNextIntent(intent)
        NotificationHelper.showNotification(NotificationId.RideFinish, getAppResources().getString(R.string.zallerex_notify_end_ride_title)!!, getAppResources().getString(R.string.zallerex_notify_end_ride_content)!!, taskStackBuilder = builder)
    }
}
