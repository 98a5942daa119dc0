/*
 * Runs the two-step lock flow for an e-scooter ride. checkLock asks escooterApi.preClose for a
 * status code about the current bike, then either opens a confirmation sheet or launches an
 * EScooterLockAbnormalPage screen. Confirming in the sheet calls closeBike through
 * requestRealLock: a true result sets the shared riding state to NotRiding, while false or an
 * error shows a failure sheet. The bike id and the tracked order id are read from
 * EScooterRidingApiHolder's current state each time they are needed, so each step depends on that
 * state still being Riding. Each subscription is handed to activity.beforeDestroy.
 */
package com.zallerex.mobikeapp.escooter.logic

import com.zallerex.common.proto.FrontEnd
import com.zallerex.android.getAppResources
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.EScooterRidingApiHolder
import com.zallerex.android.app.MessageAction
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.data.EScooterRidingState
import com.zallerex.mobikeapp.data.OperationConfig
import com.zallerex.mobikeapp.escooter.api.escooterApi
import com.zallerex.mobikeapp.escooter.ui.EScooterLockAbnormalPage
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import io.reactivex.Single

class EScooterLockPresenter(
    private val activity: ZallerexActivity,
    private val mode: Int
) : SplashConfigProvider {

    /**
     * Yields an empty string when the state is not Riding or when the bike info or its id is null,
     * so callers never get null but may send an empty id to the API.
     */
    private fun findBikeId(): String {
        return (EScooterRidingApiHolder.escooterRidingApi.state() as? EScooterRidingState.Riding)?.bikeInfo?.id
            ?: ""
    }

    /**
     * Public entry point that only delegates to runLockCheck, so each call starts a fresh preClose
     * request.
     */
    fun checkLock() {
        runLockCheck()
    }

    private fun runLockCheck() {
        // The blocking progress dialog is shown on subscribe and dismissed first in both the
        // success and the error callbacks, so it is closed before any sheet or page opens.
        activity.beforeDestroy(
            escooterApi
                .preClose(findBikeId())
                .doOnSubscribe { activity.blockingProgressDialog() }
                .subscribe({ it ->
                    activity.dismissProgressDialog()
                    // Branches on the preClose code. Only 0 to 3 are handled, and any other value
                    // ends with the dialog closed and nothing else shown.
                    when (it) {
                        // Code 0 is the only path to the real close: it reports the arrived popup
                        // page, then asks for confirmation.
                        0 -> {
                            (EScooterRidingApiHolder.escooterRidingApi.state() as? EScooterRidingState.Riding)?.let { riding ->
                                EventReporter.trackPage(FrontEnd.PageName.ESCOOTER_ARRIVED_PARKING_LOT_PAGE, bizType = FrontEnd.BizType.ESCOOTER, pageType = FrontEnd.PageType.POP_PAGE, orderId = riding.orderId, extras = mapOf("popupName" to "ARRIVE_PARKING_LOT_POP"), bikeId = riding.bikeInfo?.id)
                            }
                            // The positive action starts the close request and reports
                            // END_TRIP_BUTTON right after subscribing, without waiting for the
                            // response. The negative action only reports GO_ON_RIDING_BUTTON and
                            // leaves the ride as it is.
                            activity.bottomSheet(
                                title = getAppResources().getString(R.string.zallerex_escooter_lock_confirm_title)!!,
                                message = getAppResources().getString(R.string.zallerex_escooter_lock_confirm_content)!!,
                                positiveAction = MessageAction(getAppResources().getString(R.string.zallerex_ebike_riding_end_trip)!!, {
                                    // onErrorReturnItem(false) sends a failed close request down
                                    // the same path as a false result, which matters because this
                                    // subscribe has no error callback.
                                    activity.beforeDestroy(
                                        requestRealLock()
                                            .onErrorReturnItem(false)
                                            .subscribe { action ->
                                                EventReporter.trackEscooterEvent("END_TRIP_RESPONSE", FrontEnd.PageName.ESCOOTER_ARRIVED_PARKING_LOT_PAGE, FrontEnd.PageType.POP_PAGE, if (action) "success" else "fail")
                                                // Only a true result ends the ride locally, by
                                                // dispatching NotRiding to the shared riding state.
                                                if (action) {
                                                    EScooterRidingApiHolder.escooterRidingApi
                                                        .dispatchState(EScooterRidingState.NotRiding)
                                                } else {
                                                    // The failure sheet's OK button only reports
                                                    // tracking, so the riding state is left unchanged.
                                                    // The DO_NOT_MOVE popup page is reported after the
                                                    // sheet is shown.
                                                    activity.bottomSheet(
                                                        title = getAppResources().getString(R.string.zallerex_escooter_lock_fail_bottom_sheet_title)!!,
                                                        message = getAppResources().getString(R.string.zallerex_escooter_lock_fail_bottom_sheet_content)!!,
                                                        positiveAction = MessageAction(R.string.zallerex_ok) {
                                                            (EScooterRidingApiHolder.escooterRidingApi.state() as? EScooterRidingState.Riding)?.let { riding ->
                                                                EventReporter.trackPageEvent("DO_NOT_MOVE_ESCOOTER_OK_BUTTON", FrontEnd.PageName.ESCOOTER_ARRIVED_PARKING_LOT_PAGE, FrontEnd.PageType.POP_PAGE, entityType = FrontEnd.EntityType.BUTTON, orderId = riding.orderId, bizType = FrontEnd.BizType.ESCOOTER, bikeId = riding.bikeInfo?.id)
                                                            }
                                                        }
                                                    )
                                                    (EScooterRidingApiHolder.escooterRidingApi.state() as? EScooterRidingState.Riding)?.let { riding ->
                                                        EventReporter.trackPage(FrontEnd.PageName.ESCOOTER_ARRIVED_PARKING_LOT_PAGE, bizType = FrontEnd.BizType.ESCOOTER, pageType = FrontEnd.PageType.POP_PAGE, orderId = riding.orderId, extras = mapOf("popupName" to "DO_NOT_MOVE_ESCOOTER_POP"), bikeId = riding.bikeInfo?.id)
                                                    }
                                                }
                                            }
                                    )

                                    (EScooterRidingApiHolder.escooterRidingApi.state() as? EScooterRidingState.Riding)?.let { riding ->
                                        EventReporter.trackPageEvent("END_TRIP_BUTTON", FrontEnd.PageName.ESCOOTER_ARRIVED_PARKING_LOT_PAGE, FrontEnd.PageType.POP_PAGE, entityType = FrontEnd.EntityType.BUTTON, orderId = riding.orderId, bizType = FrontEnd.BizType.ESCOOTER, bikeId = riding.bikeInfo?.id)
                                    }
                                }),
                                negativeAction = MessageAction(getAppResources().getString(R.string.zallerex_escooter_lock_confirm_cancel)!!, {
                                    (EScooterRidingApiHolder.escooterRidingApi.state() as? EScooterRidingState.Riding)?.let { riding ->
                                        EventReporter.trackPageEvent("GO_ON_RIDING_BUTTON", FrontEnd.PageName.ESCOOTER_ARRIVED_PARKING_LOT_PAGE, FrontEnd.PageType.POP_PAGE, entityType = FrontEnd.EntityType.BUTTON, orderId = riding.orderId, bizType = FrontEnd.BizType.ESCOOTER, bikeId = riding.bikeInfo?.id)
                                    }
                                })
                            )
                        }
                        1 -> {
                            // Codes 1, 2 and 3 each launch a different abnormal page with the
                            // current bike id and the constructor's mode. Each then reports that
                            // full page only if the state is still Riding, but the page launches
                            // either way.
                            EScooterLockAbnormalPage.launchNotInParkingLot(activity, findBikeId(), mode)
                            (EScooterRidingApiHolder.escooterRidingApi.state() as? EScooterRidingState.Riding)?.let { riding ->
                                EventReporter.trackPage(FrontEnd.PageName.ESCOOTER_NOT_IN_PARKING_LOT_PAGE, bizType = FrontEnd.BizType.ESCOOTER, pageType = FrontEnd.PageType.FULL_PAGE, orderId = riding.orderId, bikeId = riding.bikeInfo?.id)
                            }
                        }
                        2 -> {
                            // Code 2 follows the same pattern with the no-parking page.
                            EScooterLockAbnormalPage.launchNoParking(activity, findBikeId(), mode)
                            (EScooterRidingApiHolder.escooterRidingApi.state() as? EScooterRidingState.Riding)?.let { riding ->
                                EventReporter.trackPage(FrontEnd.PageName.ESCOOTER_NO_PARKING_PAGE, bizType = FrontEnd.BizType.ESCOOTER, pageType = FrontEnd.PageType.FULL_PAGE, orderId = riding.orderId, bikeId = riding.bikeInfo?.id)
                            }
                        }
                        3 -> {
                            EScooterLockAbnormalPage.launchOutOfCity(activity, findBikeId(), mode)
                            (EScooterRidingApiHolder.escooterRidingApi.state() as? EScooterRidingState.Riding)?.let { riding ->
                                EventReporter.trackPage(FrontEnd.PageName.ESCOOTER_OUTSIDE_OPERATION_AREA_PAGE, bizType = FrontEnd.BizType.ESCOOTER, pageType = FrontEnd.PageType.FULL_PAGE, orderId = riding.orderId, bikeId = riding.bikeInfo?.id)
                            }
                        }
                    }
                }, { activity.dismissProgressDialog() })
        )
    }

    /**
     * Each call sends a new close request for the current bike id. The progress dialog is shown
     * for the duration of the request. Outside the Riding state the close fails through the Single.
     */
    private fun requestRealLock(): Single<Boolean> {
        // Single.defer delays both findBikeId and closeBike until subscription, so the bike id is
        // read when the user confirms rather than when the Single is built. doFinally closes the
        // dialog on success, error or disposal.
        return Single.defer { escooterApi.closeBike(findBikeId()) }
            .doOnSubscribe { activity.blockingProgressDialog() }
            .doFinally { activity.dismissProgressDialog() }
    }

    /**
     * Returns loadConfig's result, which may be null here.
     */
    override fun currentConfig(): OperationConfig? = loadConfig()
}
