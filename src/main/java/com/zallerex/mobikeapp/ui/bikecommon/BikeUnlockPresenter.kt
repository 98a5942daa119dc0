/*
 * Drives the unlock button on the ride screen, from the tap through a server precheck to opening
 * the QR scanner. Each tap sends a click log, then branches on coarse location permission: without
 * it a settings dialog is shown, and with it onUnlockConfirmed runs. onUnlockConfirmed starts a
 * one-shot location log, checks the optional DeviceStateObservable and then calls precheckUnlock.
 * precheckUnlock either opens the scanner or hands the error to handleUnlockError, which may call
 * precheckUnlock again with extra arguments. All UI and permission work goes through the ModalHost
 * given at construction.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import android.Manifest
import android.view.View
import com.dianping.networklog.Logan
import com.zallerex.android.app.MessageAction
import com.zallerex.android.getDensity
import com.zallerex.android.getAppResources
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.android.setBackgroundCompat
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.RxViewClicks
import com.zallerex.common.util.extensions.hasPermissions
import com.zallerex.common.util.extensions.isLocationOpen
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationClientOption2
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.adx.AdxTracker
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.app.blockSingle
import com.zallerex.mobikeapp.car.trip.RideTabs
import com.zallerex.mobikeapp.common.DeviceStateObservable
import com.zallerex.mobikeapp.data.precheck.PreCheckBaseInfo
import com.zallerex.mobikeapp.data.precheck.PreCheckCode
import com.zallerex.mobikeapp.databinding.QrCodeShareBinding
import com.zallerex.mobikeapp.event.SnifferData
import com.zallerex.mobikeapp.event.SnifferReporter
import com.zallerex.mobikeapp.net.common.UnlockDialogStateException
import com.zallerex.mobikeapp.net.common.UnlockRedirectionStateException
import com.zallerex.mobikeapp.ui.home.deprecated.CustomerServiceHelper
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.modeladx.data.Placement
import com.zallerex.rxjava.observeMainSingle
import com.zallerex.theme.ThemeColors
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import zallerex.android.common.services.ServiceLocator

/**
 * Takes the ModalHost for activity, modal and permission access, the binding whose root acts as
 * the button, and tripType, which picks the log identifiers and the precheck trip type; any value
 * other than RideTabs.BIKE, null included, counts as the non-bike case for logging.
 */
class BikeUnlockPresenter(

    private val actionAndUiProvider: ModalHost,
    private val ui: QrCodeShareBinding,
    private val tripType: Int?

) : SplashConfigProvider {
    /**
     * Optional; when it stays null, checkNvStateAndUnlock goes straight to the precheck with no
     * readiness check.
     */
    private var nvStateManager: DeviceStateObservable? = null

    init {
        ui.apply {
            ivAtmosphere.visibility = View.INVISIBLE

            // The corner radius is density × 6 rounded to the nearest pixel, so a density of 3
            // gives 18.5 and then 18.
            root.setBackgroundCompat(rippleRoundedRect(
                null,
                ThemeColors.TRANSLUCENT_WHITE,
                (getDensity() * 6 + 0.5F).toInt()))

            // Clicks are throttled, so a quick double tap does not start two precheck requests.
            // The subscription is never disposed here, so it lasts as long as the root view emits
            // clicks.
            RxViewClicks.throttledClicks(root).subscribe {
                val activity = actionAndUiProvider.lifecycleProvider.activityOrNull as? ZallerexActivity
                if (activity != null) {
                    activity.run { writeModelClick(
                            if (tripType == RideTabs.BIKE)
                                "b_mobaidanche_SCAN_BUTTON_mc"
                            else
                                "b_mobaidanche_SPOCK_SCAN_QR_mc",
                            if (tripType == RideTabs.BIKE)
                                "c_mobaidanche_MAIN_PAGE"
                            else
                                "c_mobaidanche_SPOCK_MAIN_PAGE",
                            mapOf(
                                    "action_type" to "CLICK",
                                    "entity_type" to "BUTTON",
                                    "userid" to ServiceLocator.instance().user().userId,
                                    "extendsmap" to mapOf("location_time" to (LocationServices.locationProvider.locationStream.getValue()?.time?.toLong()?.toString() ?: "")),
                                    "isMigrate" to "1",
                                    "entity_status" to (if (LocationServices.locationProvider.locationStream.getValue() == null) "0" else "1"))) }
                }
                // When the activity is gone, neither branch runs and the tap only logs; when the
                // activity is not a ZallerexActivity, the click log is skipped but the permission
                // branch still runs.
                actionAndUiProvider.lifecycleProvider.activityOrNull?.let { activity ->
                    if (activity.hasPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        onUnlockConfirmed()
                    } else {
                        showGpsSwitchDialog()
                    }
                }
            }
        }
    }

    /**
     * Returns this so it can be chained after the constructor; it must be called before the first
     * tap for the readiness check to apply.
     */
    fun setNvStateManager(nvStateManager: DeviceStateObservable): BikeUnlockPresenter {
        this.nvStateManager = nvStateManager
        return this
    }

    fun onUnlockConfirmed() {
        // The returned Disposable is handed to beforeDestroy, which ties the location log
        // subscription to the host lifecycle while the unlock flow goes on without waiting for it.
        val location = logLocationRequest()
        actionAndUiProvider.lifecycleProvider.beforeDestroy(location)
        AdxTracker.reportMainPageAction(Placement.ScanIcon.code, FrontEnd.ActionType.CLICK, FrontEnd.EntityType.BUTTON)
        CustomerServiceHelper.logClickMapUnlock()
        // Tracking calls come first, so every confirmed tap is counted even when the device is not
        // ready or the precheck later fails.
        checkNvStateAndUnlock()
    }

    /**
     * Shown only when coarse location permission is missing; the settings action asks for the
     * permission but does not retry the unlock, so the user must tap again afterwards.
     */
    private fun showGpsSwitchDialog() {
        val activity = actionAndUiProvider.lifecycleProvider.activityOrNull as? ZallerexActivity
        if (activity != null) {
            activity.run { writeModelView("b_mobaidanche_LOCATION_AUTHORITY_POP_WINDOW_mv",
                    "c_mobaidanche_MAIN_PAGE",
                    mapOf(
                            "action_type" to "OPEN_PAGE",
                            "entity_type" to "POP_WINDOW")) }
        }
        // When modalUiProvider is null the dialog is skipped and only the view log runs.
        actionAndUiProvider.modalUiProvider?.alert(
            getAppResources().getString(R.string.zallerex_dialog_gps_switch_title)!!,
            getAppResources().getString(R.string.zallerex_dialog_gps_switch_content)!!,
            MessageAction(getAppResources().getString(R.string.zallerex_dialog_common_setting)!!, {
                val settingActivity = actionAndUiProvider.lifecycleProvider.activityOrNull as? ZallerexActivity
                if (settingActivity != null) {
                    settingActivity.run { writeModelClick("b_mobaidanche_SETTING_mc",
                            "c_mobaidanche_MAIN_PAGE",
                            mapOf(
                                    "action_type" to "CLICK",
                                    "entity_type" to "BUTTON")) }
                }
                actionAndUiProvider.permissionsProvider.requestLocationPermission()
            }),
            MessageAction(getAppResources().getString(R.string.zallerex_cancel)!!, {
                val cancelActivity = actionAndUiProvider.lifecycleProvider.activityOrNull as? ZallerexActivity
                if (cancelActivity != null) {
                    cancelActivity.run { writeModelClick("b_mobaidanche_CANCEL_mc",
                            "c_mobaidanche_MAIN_PAGE",
                            mapOf(
                                    "action_type" to "CLICK",
                                    "entity_type" to "BUTTON")) }
                }
            }))
    }

    private fun checkNvStateAndUnlock() {
        if (nvStateManager != null) {
            // createStateGather is called again in the not-ready branch rather than reused. When
            // createUi returns null, the tap ends silently with no precheck and no scanner.
            if (nvStateManager!!.createStateGather().isReady()) {
                precheckUnlock()
            } else {
                nvStateManager?.createStateGather()?.run {
                    createUi(actionAndUiProvider)?.run {
                        onNoNetwork()
                    }
                }
            }
        } else {
            precheckUnlock()
        }
    }

    /**
     * The defaults describe a first attempt. Retries pass back the reasons, warning codes and
     * request id that the error handler collected, so each retry is a fresh request carrying the
     * user's answers.
     */
    private fun precheckUnlock(nonBindReasons: List<String> = emptyList(),
                               extReason: String = "",
                               securityCheckSessionId: String = "") {
        blockSingle(buildPrecheckRequest(nonBindReasons, extReason, securityCheckSessionId), actionAndUiProvider.modalUiProvider)
                .subscribe({
                    SnifferReporter.reportSnifferDataSimple(SnifferData("zallerex_new_lock", "zallerex_new_lock_precheck", "success"))
                    Logan.w("user unlock prepare success:$it", 3)
                    openQrScanner()
                }, {
                    // handleUnlockError gets a callback that re-enters precheckUnlock, so one tap
                    // can run several rounds of precheck, each behind blockSingle.
                    val triedHandled = handleUnlockError(
                            it,
                            actionAndUiProvider
                    ) { list, selectedWarnCodes, requestId ->
                        precheckUnlock(list, selectedWarnCodes, requestId)
                    }
                    // Logging and the sniffer error report run only for errors the handler took
                    // on; unhandled errors are not logged here.
                    if (triedHandled) {
                        when (it) {
                            is UnlockDialogStateException -> Logan.w("user unlock prepare dialog:${it.info}", 3)
                            is UnlockRedirectionStateException -> Logan.w("user unlock prepare redirection:${it.info}", 3)
                            else -> Logan.w("user unlock prepare exception:${it.message}", 3)
                        }

                        PreCheckCode.snifferNewLockRequestError(it, moduleName = "zallerex_new_lock_precheck", desc = "UnlockButton")
                    }

                    val anyFallback = triedHandled
                    // An error the handler does not take falls back to opening the scanner, so a
                    // failed precheck does not block scanning.
                    if (!anyFallback) {
                        actionAndUiProvider.permissionsProvider.openQrScanner()
                    }
                })
    }

    /**
     * A null tripType is sent as RideTabs.BIKE, matching the bike default the click log uses.
     */
    private fun buildPrecheckRequest(nonBindReasons: List<String>, extReason: String, securityCheckSessionId: String): Single<PreCheckBaseInfo> {
        return ApiManager.instance()
                .unlockPreCheck
                .prepareUnlock(nonBindReasons, extReason, securityCheckSessionId, tripType ?: RideTabs.BIKE)
                .observeMainSingle()
    }

    // region log location.
    private fun logLocationRequest(): Disposable {
        // Zipping with a one-item Observable means the zip emits at most one pair and then
        // completes, so singleOrError gets exactly one value unless the location stream ends or
        // fails first; any error is swallowed by IgnoreErrorAction. Locating runs until then.
        val locating = LocationServices.locationProvider.start(LocationClientOption2(1000))
        // Errors from the location stream never reach the unlock flow because IgnoreErrorAction
        // swallows them, and doFinally stops locating on success, error or disposal.
        val disposable = LocationServices.locationProvider
                .locationMaybe
                .zipWith(Observable.just(System.currentTimeMillis()), LocationTimePairer)
                .singleOrError()
                .doFinally(locating::stop)
                .subscribe({
                    // "unknown" means the activity was gone when the fix arrived; otherwise the
                    // state reflects whether system location is on at that moment, not at tap
                    // time.
                    val locationState = if (actionAndUiProvider.lifecycleProvider.activityOrNull == null) {
                        "unknown"
                    } else {
                        if (actionAndUiProvider.lifecycleProvider.activityOrNull?.isLocationOpen() == true) "open" else "close"
                    }
                    // Duration is the fix time minus the request time taken when the zip was
                    // built, so a request at 1000000 and a fix stamped 1000800 log 800. A cached
                    // fix older than the request gives a negative value.
                    val map = mapOf(
                            "zallerex_locate_time" to "${it.second.time}",
                            "zallerex_request_location_duration" to "${it.second.time - it.first.toDouble()}",
                            "zallerex_latitude" to "${it.second.latitude}",
                            "zallerex_longitude" to "${it.second.longitude}",
                            "zallerex_location_provider" to (it.second.provider ?: "unknown"),
                            "zallerex_current_system_time" to "${System.currentTimeMillis()}",
                            "zallerex_user_id" to (ApiManager.instance().userSession.userId ?: "unknown"),
                            "zallerex_is_location_open" to locationState)
                    com.meituan.android.common.babel.Babel.recordEvent("zallerex_unlock_request_location", "unlock_click_request_location", map)
                }, IgnoreErrorAction)
        return disposable
    }

    /**
     * Turns the zip's (location, time) order into Pair(requestTime, location), which is why the
     * subscriber reads it.first as the time and it.second as the fix.
     */
    private object LocationTimePairer : BiFunction<Location, Long, Pair<Long, Location>> {
        override fun apply(location: Location, time: Long): Pair<Long, Location> {
            return time to location
        }
    }

    /**
     * An explicit onError handler keeps RxJava from sending a location failure to its global error
     * handler; the log is simply dropped.
     */
    private object IgnoreErrorAction : Consumer<Throwable> {
        override fun accept(it: Throwable) {
        }
    }

    // endregion
    private fun openQrScanner() {
        actionAndUiProvider.permissionsProvider.openQrScanner()
    }
}
