/*
 * Drives the return-bike lock button on the home screen through idle, checking, check-ok and
 * short-ride states. A confirm tap, or a confirmed force lock, fetches a location, sends a
 * lock-prep request with the order and bike ids, then polls the lock-confirm endpoint every two
 * seconds. API error codes lead to an already-locked message, an outside-parking prompt with a
 * penalty confirmation, or a retryable failure dialog. The shared flags parkLockChecked, forceLock
 * and destroyed coordinate these callbacks, and setOrderInfo must run before a confirm tap or
 * empty ids are sent.
 */
package com.zallerex.mobikeapp.ui.home

import android.app.Dialog
import android.os.SystemClock
import android.text.Html
import com.zallerex.android.app.AlertHost
import com.zallerex.android.app.LifecycleHost
import com.zallerex.android.app.MessageAction
import com.zallerex.android.appContext
import com.zallerex.android.setVisibleOrGone
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.ZallerexApi
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.data.BaseResponse
import com.zallerex.mobikeapp.data.PenaltyAmountResponse
import com.zallerex.mobikeapp.data.RequestParkLockStateResponse
import com.zallerex.mobikeapp.data.RidingState
import com.zallerex.mobikeapp.databinding.HomeParkLockButtonBinding
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.ui.bikecommon.ParkingAreaPresenter
import com.zallerex.mobikeapp.widget.LoadingPopup
import com.zallerex.mobikeapp.widget.LockAlertDialog
import com.zallerex.rxjava.observeMain
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class ParkLockPresenter(private val lifecycleProvider: LifecycleHost, private val modalUiProvider: AlertHost, private val iViewUseable: PanelVisibilityHost, val ui: HomeParkLockButtonBinding, private val bikeParkingLogic: ParkingAreaPresenter) {
    /**
     * Last modal alert created here, kept so releaseResources can dismiss it.
     */
    private var dialog: Dialog? = null
    /**
     * Countdown and polling subscriptions; releaseResources disposes both when the panel is
     * hidden.
     */
    private var countdownDisposable: Disposable? = null
    private var stateDisposable: Disposable? = null
    /**
     * Set once a confirm response reports status 0; it stops polling and keeps later responses
     * from repeating the success UI.
     */
    private var parkLockChecked: Boolean = false
    /**
     * Raised while the panel is hidden so late callbacks skip their dialogs; it is cleared again
     * on show and on each confirm tap.
     */
    private var destroyed: Boolean = false
    /**
     * True while the current attempt is a forced lock; it drops the countdown from the success
     * path, and the retry button reuses it.
     */
    private var forceLock: Boolean = false
    /**
     * Penalty in cents; 0 means not fetched yet, so checkPenaltyAmount fetches it before showing
     * the confirmation.
     */
    private var penaltyAmount: Int = 0
    private var orderId: String = ""
    private var bikeId: String = ""
    private var loadingPopup: LoadingPopup? = null
    private var lockAlertDialog: LockAlertDialog? = null

    interface PanelVisibilityHost {
        fun setPanelVisible(visible: Boolean)
    }

    /**
     * The popups need an activity; when none is available they stay null, and each later show or
     * dismiss on them is skipped by the safe calls.
     */
    init {
        lifecycleProvider.activityOrNull?.let {
            loadingPopup = LoadingPopup(it)
            lockAlertDialog = LockAlertDialog(it)
        }
        // Each tap starts a fresh, unforced attempt, and a lock is requested only while the riding
        // state is Riding.
        ui.layConfirm.setOnClickListener {
            destroyed = false
            parkLockChecked = false
            forceLock = false
            if (ZallerexApi.getInstance().ridingStates().current() is RidingState.Riding) {
                showChecking()
                requestLock(false)
            }
            EventReporter.trackPageEvent("RETURN_BIKE_CONFIRMED", FrontEnd.PageName.RETURN_BIKE_PAGE, entityType = FrontEnd.EntityType.BUTTON)
        }
        // Prefetches the penalty with up to three retries; failures are swallowed, and a null user
        // id is sent as an empty string.
        if (penaltyAmount == 0) {
            HomeParkLockApiHolder.getHomeParkLockApi().getPenaltyAmount(ZallerexApi.getInstance().userId() ?: "").retry(3L).subscribe(Consumer<PenaltyAmountResponse> { this.penaltyAmount = it.data.penaltyAmount }, IgnoreErrorHandler)
        }
    }

    fun setVisible(visible: Boolean) {
        // 0 and 8 are View.VISIBLE and View.GONE: showing an already visible panel does nothing,
        // and hiding acts only if the panel is not gone yet.
        if (visible && this.ui.layContain.getVisibility() == 0) {
            return
        }
        if (visible || this.ui.layContain.getVisibility() != 8) {
            this.ui.layContain.setVisibleOrGone(visible)
            // Showing clears destroyed so dialogs may appear again, and restarts the short-ride
            // check.
            if (visible) {
                this.destroyed = false
                scheduleShortRideCheck()
                EventReporter.trackPopPage(FrontEnd.PageName.RETURN_BIKE_PAGE, "", entityType = FrontEnd.EntityType.POP_WINDOW)
                return
            }
            releaseResources()
            // releaseResources raised destroyed so in-flight callbacks bail out; it stays raised
            // until the next show.
            this.parkLockChecked = false
            this.forceLock = false
        }
    }

    /**
     * Must be called before a confirm tap; otherwise the empty defaults go to lock-prep and
     * confirm.
     */
    fun setOrderInfo(orderId: String, bikeId: String) {
        this.orderId = orderId
        this.bikeId = bikeId
    }

    /**
     * Raises destroyed before tearing down, so a callback still in flight skips its dialog; then
     * resets the button and closes the popups this presenter opened.
     */
    private fun releaseResources() {
        this.destroyed = true
        resetToIdle()
        this.countdownDisposable?.dispose()
        this.stateDisposable?.dispose()
        this.loadingPopup?.dismiss()
        this.lockAlertDialog?.dismiss()
        this.dialog?.dismiss()
    }

    /**
     * Reached when lock-prep fails with API code 4; offers a force lock or a plain dismissal.
     */
    private fun showOutsideParkingPrompt() {
        if (this.destroyed) {
            return
        }
        this.lockAlertDialog?.show(appContext().getString(R.string.zallerex_park_lock_check_failed_title)!!, appContext().getString(R.string.zallerex_park_lock_check_failed_content)!!, MessageAction(appContext().getString(R.string.zallerex_force_lock)!!, { onOutsidePromptForceLock() }), MessageAction(appContext().getString(R.string.zallerex_common_got_it)!!, { onOutsidePromptGotIt() }))
        EventReporter.trackPopPage(FrontEnd.PageName.OUTSIDE_PARKING_AREA_PROMPT_PAGE, "", entityType = FrontEnd.EntityType.POP_WINDOW)
    }

    private final fun onOutsidePromptGotIt() {
        resetToIdle()
        EventReporter.trackPageEvent("I KNOW IT", FrontEnd.PageName.OUTSIDE_PARKING_AREA_PROMPT_PAGE, entityType = FrontEnd.EntityType.BUTTON)
    }

    private final fun onOutsidePromptForceLock() {
        checkPenaltyAmount()
        EventReporter.trackPageEvent("FORCE_LOCK", FrontEnd.PageName.OUTSIDE_PARKING_AREA_PROMPT_PAGE, entityType = FrontEnd.EntityType.BUTTON)
    }

    /**
     * Example: with a prefetched 500 the confirmation shows at once; with 0 the amount is fetched
     * first, and a fetch error returns the button to idle.
     */
    private fun checkPenaltyAmount() {
        if (this.destroyed) {
            return
        }
        if (this.penaltyAmount > 0) {
            showPenaltyConfirm()
        } else {
            HomeParkLockApiHolder.getHomeParkLockApi().getPenaltyAmount(ZallerexApi.getInstance().userId() ?: "").subscribe(Consumer<PenaltyAmountResponse> {
                this.penaltyAmount = it.data.penaltyAmount
                showPenaltyConfirm()
            }, Consumer<Throwable> { resetToIdle() })
        }
    }

    /**
     * Integer division drops the remainder, so 550 cents is shown as 5.
     */
    private fun showPenaltyConfirm() {
        // The penalty amount is kept in cents
        this.lockAlertDialog?.show(appContext().getString(R.string.zallerex_force_lock)!!, Html.fromHtml(appContext().getString(R.string.zallerex_force_lock_penalty_hint, this.penaltyAmount / 100)!!), MessageAction(appContext().getString(R.string.zallerex_cancel)!!, { onPenaltyCancelled() }), MessageAction(appContext().getString(R.string.zallerex_ok)!!, { onPenaltyConfirmed() }))
        EventReporter.trackPopPage(FrontEnd.PageName.OUTSIDE_PARKING_AREA_CONFIRMATION_PAGE, "", entityType = FrontEnd.EntityType.POP_WINDOW)
    }

    /**
     * forceLock is set before the request, so the polling success path skips the countdown and
     * reports the force-lock page.
     */
    private final fun onPenaltyConfirmed() {
        this.forceLock = true
        requestLock(true)
        HomeParkLockApiHolder.getHomeParkLockApi().recordForceLockLocation(this.bikeId)
        EventReporter.trackPageEvent("CONFIRM", FrontEnd.PageName.OUTSIDE_PARKING_AREA_CONFIRMATION_PAGE, entityType = FrontEnd.EntityType.BUTTON)
    }

    private final fun onPenaltyCancelled() {
        resetToIdle()
        EventReporter.trackPageEvent("CANCEL", FrontEnd.PageName.OUTSIDE_PARKING_AREA_CONFIRMATION_PAGE, entityType = FrontEnd.EntityType.BUTTON)
    }

    private fun startCountdown() {
        if (this.destroyed) {
            return
        }
        this.ui.buttonUseCarImage.setVisibleOrGone(false)
        // Counts down from 30 seconds, then returns to the idle state
        this.countdownDisposable = Observable.interval(1000L, TimeUnit.MILLISECONDS).take(31L).observeMain().doOnComplete(Action { onCountdownComplete() }).doOnNext(Consumer<Long> {
            // Each tick n shows 30 - n: tick 0 arrives after one second and shows 30, and take(31)
            // ends after tick 30 shows 0, about 31 seconds in.
            this.ui.parkText.setText(appContext().getString(R.string.zallerex_park_lock_checking_ok_with_countdown, (30 - it).toString())!!)
        }).subscribe()
    }

    /**
     * Ends the countdown window: closes the success popup and clears parkLockChecked so a new
     * check can run.
     */
    private final fun onCountdownComplete() {
        resetToIdle()
        this.loadingPopup?.dismiss()
        this.parkLockChecked = false
    }

    private fun showLockCheckFailed() {
        if (this.destroyed) {
            return
        }
        this.dialog = this.modalUiProvider.alert(appContext().getString(R.string.zallerex_common_check_failed)!!, appContext().getString(R.string.zallerex_common_net_bad_retry_later)!!, MessageAction(appContext().getString(R.string.zallerex_common_retry)!!, { onLockCheckRetry() }), MessageAction(appContext().getString(R.string.zallerex_cancel)!!, { onLockCheckCancel() })) as Dialog?
        EventReporter.trackPopPage(FrontEnd.PageName.LOCK_CHECK_FAILED_PAGE, "", entityType = FrontEnd.EntityType.POP_WINDOW)
        // Dismissing with back clears forceLock but, unlike Cancel, does not reset the button.
        this.dialog?.setOnCancelListener { onLockCheckDialogCancelled() }
    }

    /**
     * Retry keeps forceLock, so a failed forced attempt is retried as forced.
     */
    private final fun onLockCheckRetry() {
        requestLock(this.forceLock)
        EventReporter.trackPageEvent("RETRY", FrontEnd.PageName.LOCK_CHECK_FAILED_PAGE, entityType = FrontEnd.EntityType.BUTTON)
    }

    private final fun onLockCheckCancel() {
        resetToIdle()
        EventReporter.trackPageEvent("CANCEL", FrontEnd.PageName.LOCK_CHECK_FAILED_PAGE, entityType = FrontEnd.EntityType.BUTTON)
    }

    private final fun onLockCheckDialogCancelled() {
        this.forceLock = false
    }

    /**
     * Hides the panel first, which runs releaseResources, then shows the message; the dialog field
     * now holds this message.
     */
    private fun showAlreadyLocked() {
        setVisible(false)
        this.dialog = this.modalUiProvider.showDialog(message = appContext().getString(R.string.zallerex_app_lock_already_lock)!!, positiveAction = MessageAction(appContext().getString(R.string.zallerex_common_got_it)!!)) as Dialog?
    }

    /**
     * Without a ZallerexActivity there is no location client, so the button just returns to idle.
     */
    private fun requestLock(force: Boolean) {
        showChecking()
        // The location subscription is tied to beforeDestroy, and a location error goes to
        // LocationErrorHandler.
        if (lifecycleProvider.activityOrNull is ZallerexActivity) {
            val locationSingle = (lifecycleProvider.activityOrNull as ZallerexActivity).locationClient.requestLocation()
            val locationErrorHandler = LocationErrorHandler
            lifecycleProvider.beforeDestroy(locationSingle.subscribeBy(locationErrorHandler, { location: Location ->
                val request = HomeParkLockApiHolder.getHomeParkLockApi().lockBikePrep(location, this.orderId, this.bikeId, force)
                // Success starts polling; errors split on the ApiStatusCodeException code: 3 gives
                // the already-locked message, 4 the outside-parking prompt, anything else the
                // failure dialog.
                request.subscribe(Consumer<BaseResponse> { pollLockState() }, Consumer<Throwable> { error ->
                    val isApiError = error is ApiStatusCodeException
                    if (isApiError && (error as ApiStatusCodeException).code == 3) {
                        showAlreadyLocked()
                    } else if (isApiError && (error as ApiStatusCodeException).code == 4) {
                        showOutsideParkingPrompt()
                    } else {
                        showLockCheckFailed()
                    }
                })
            }))
            return
        }
        resetToIdle()
    }

    private fun pollLockState() {
        // Polls every 2 seconds until the lock is confirmed or the tick count passes 22
        this.stateDisposable = lifecycleProvider.beforeDestroy(Observable.interval(2000L, TimeUnit.MILLISECONDS).takeUntil(Predicate<Long> { shouldStopPolling(it) }).flatMap(Function<Long, Observable<RequestParkLockStateResponse>> { requestLockState(it) }).observeMain().doOnComplete(Action { onPollingComplete() }).subscribe(Consumer<RequestParkLockStateResponse> {
            // takeUntil still passes the tick that stops it, so one more confirm request can
            // follow success; the parkLockChecked test ignores that response, and only status 0
            // counts as passed.
            if (this.parkLockChecked || it.data.status != 0) {
            } else {
                this.parkLockChecked = true
                if (this.parkLockChecked) {
                    // A forced lock shows the ok state without the countdown; otherwise the
                    // 30-second countdown starts.
                    if (this.forceLock) {
                        showCheckOk()
                    } else {
                        showCheckOk()
                        startCountdown()
                    }
                    this.loadingPopup?.show(appContext().getString(R.string.zallerex_park_lock_checking_ok)!!, appContext().getString(R.string.zallerex_check_ok_content)!!)
                    if (this.forceLock) {
                        EventReporter.trackPopPage(FrontEnd.PageName.FORCE_LOCK_CHECK_SUCCESS_PAGE, "", entityType = FrontEnd.EntityType.POP_WINDOW)
                    } else {
                        EventReporter.trackPopPage(FrontEnd.PageName.LOCK_CHECK_SUCCESS_PAGE, "", entityType = FrontEnd.EntityType.POP_WINDOW)
                    }
                }
            }
        }, Consumer<Throwable> { error ->
            error.printStackTrace()
            // Code 3 shows the already-locked message; other errors end polling and show the
            // failed-check dialog.
            if (error !is ApiStatusCodeException || error.code != 3) {
                showLockCheckFailed()
            } else {
                this.stateDisposable?.dispose()
                showAlreadyLocked()
            }
        }))
    }

    /**
     * Ticks run from 0 to at most 23, because takeUntil emits the matching tick; without success
     * there are up to 24 confirm requests over about 48 seconds.
     */
    private final fun shouldStopPolling(tick: Long): Boolean {
        return tick > 22 || this.parkLockChecked
    }

    /**
     * Each tick becomes one confirm request for the current order and bike; flatMap lets slow
     * responses overlap.
     */
    private final fun requestLockState(tick: Long): Observable<RequestParkLockStateResponse> {
        return HomeParkLockApiHolder.getHomeParkLockApi().lockBikeConfirm(this.orderId, this.bikeId).toObservable()
    }

    /**
     * Runs once polling and all its requests have finished; if no status 0 arrived, the failure
     * dialog offers a retry.
     */
    private final fun onPollingComplete() {
        if (!this.parkLockChecked) {
            showLockCheckFailed()
        }
    }

    /**
     * Returns -1 when not riding; otherwise treats duration.time as seconds and adds the whole
     * seconds elapsed since the snapshot, so 40 plus 5500 ms gives 45.
     */
    private fun getRidingDurationSeconds(): Long {
        var duration = -1L
        if (ZallerexApi.getInstance().ridingStates().current() is RidingState.Riding) {
            val state = ZallerexApi.getInstance().ridingStates().current()
            val riding = state as RidingState.Riding
            duration = riding.duration.time + ((SystemClock.elapsedRealtime() - riding.duration.elapsedRealtime) / 1000)
        }
        return duration
    }

    /**
     * Example: at 45 seconds the hint shows and a 15-second timer restores the confirm button;
     * when not riding the duration is -1, so the timer runs 61 seconds.
     */
    private fun scheduleShortRideCheck() {
        // Rides shorter than a minute may only be locked once the minute is over
        if (getRidingDurationSeconds() < 60) {
            this.ui.shortRide.setVisibleOrGone(true)
            this.ui.layConfirm.setVisibleOrGone(false)
            lifecycleProvider.beforeDestroy(Single.timer(60 - getRidingDurationSeconds(), TimeUnit.SECONDS).observeMainSingle().subscribe(Consumer<Long> {
                // releaseResources does not dispose this timer, so destroyed keeps it from
                // resetting a hidden panel.
                if (!this.destroyed) {
                    resetToIdle()
                }
            }, IgnoreTimerErrorHandler))
        } else {
            resetToIdle()
        }
    }

    /**
     * Idle state: confirm enabled with the default label, short-ride hint and spinner image
     * hidden, host panel hidden.
     */
    private fun resetToIdle() {
        this.ui.shortRide.setVisibleOrGone(false)
        this.ui.layConfirm.setVisibleOrGone(true)
        this.iViewUseable.setPanelVisible(false)
        this.ui.buttonUseCarImage.setVisibleOrGone(false)
        this.ui.layConfirm.setEnabled(true)
        this.ui.parkText.setText(appContext().getString(R.string.zallerex_park_lock)!!)
    }

    /**
     * Checking state: spinner image shown and confirm disabled, so a second tap cannot start a
     * parallel attempt.
     */
    private fun showChecking() {
        this.iViewUseable.setPanelVisible(false)
        this.ui.buttonUseCarImage.setVisibleOrGone(true)
        this.ui.layConfirm.setEnabled(false)
        this.ui.parkText.setText(appContext().getString(R.string.zallerex_park_lock_checking)!!)
    }

    /**
     * Check-ok state, the only one that makes the host panel visible; confirm stays disabled until
     * the countdown ends or a reset.
     */
    private fun showCheckOk() {
        this.iViewUseable.setPanelVisible(true)
        this.ui.buttonUseCarImage.setVisibleOrGone(false)
        this.ui.layConfirm.setEnabled(false)
        this.ui.parkText.setText(appContext().getString(R.string.zallerex_park_lock_checking_ok)!!)
    }
}
