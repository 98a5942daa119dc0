/*
 * Shows home-screen help cards and bottom sheets, and runs the end-ride-without-lock check. Every
 * ModalHost member is delegated to the wrapped host, so the activity, modal UI and activity
 * launches belong to that host. Two preference-backed flags let the MPL and park help cards open
 * only while their stored value is still 0. The end-ride check requests a ForceLockWarn from the
 * riding API behind a progress dialog. EndRideWarnHandler then shows an acknowledge sheet, shows
 * an action sheet, or opens the unlock-fail report directly, logging clicks and views. A failed
 * request goes to ErrorLogger as an error toast.
 */
package com.zallerex.mobikeapp.ui.home

import android.content.Context
import android.widget.ImageView
import com.zallerex.android.app.MessageAction
import com.zallerex.android.appPreferences
import com.zallerex.android.appResources
import com.zallerex.android.getDensity
import com.zallerex.android.os.MainThread
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.HelpCardActivity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.ForceLockWarn
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.ui.home.deprecated.CustomerServiceHelper
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.rxjava.PreferenceDefaultSubject
import io.reactivex.functions.Consumer
import zallerex.android.common.base.ActivityLauncher
import org.snailya.kotlinparsergenerator.d

/**
 * Owns no activity or modal UI itself; the ModalHost interface is implemented by delegation to
 * wrappedActivity.
 */
class HomeDialogs(private val wrappedActivity: ModalHost)
    : ModalHost by wrappedActivity {
    // 0 until the card has been shown once, then 1
    private val mplDialogShown = PreferenceDefaultSubject(appPreferences(), "mplDialogShown", 0, d.g())
    /**
     * Uses the same 0/1 scheme as mplDialogShown, but for the park help card; both flags are
     * stored through appPreferences().
     */
    private val returnBikeDialogShown = PreferenceDefaultSubject(appPreferences(), "returnBikeDialogShown", 0, d.g())

    fun showMplDialog() {
        if (mplDialogShown.getValue() == 0) {
            // The flag is written before the card is launched, so a second call made while the
            // card is opening does not start it again.
            mplDialogShown.setValue(1)
            val intent = HelpCardActivity.newIntent(lifecycleProvider.activity, HelpCardActivity.CARD_MPL)
            startActivity(intent)
        }
    }

    fun showParkDialog() {
        if (returnBikeDialogShown.getValue() == 0) {
            returnBikeDialogShown.setValue(1)
            // The park card launches after 500 ms on the main handler. The flag is already 1 by
            // then, so if the host is gone when the delay ends, the card is skipped and not
            // offered again.
            MainThread.mainHandler.postDelayed(
                {
                    // The host can be destroyed during the delay; checking activityOrNull keeps
                    // the later activity access from running without one.
                    if (lifecycleProvider.activityOrNull != null) {
                        val intent = HelpCardActivity.newIntent(
                            lifecycleProvider.activity,
                            HelpCardActivity.CARD_PARK, 1)
                        startActivity(intent)
                    }
                }, 500L
            )
        }
    }

    /**
     * Returns true only when a qualifying bike was found and the sheet was requested. action runs
     * with that bike only if the positive button is pressed.
     */
    fun showNearbyBikeDialog(troubleBikeId: String,
                             bikes: List<BikeInfo>,
                             center: Location,
                             action: (BikeInfo) -> Unit): Boolean {
        // first other bike whose distance to center lies strictly between 10 and 300
        val nearbyBike = bikes.firstOrNull {
            val tmp = it.location.distance(center)
            // Example: bikes at distances 5, 120 and 250, where the 120 bike is troubleBikeId,
            // select the 250 bike. 5 is too close, and a distance of exactly 10 or 300 is also
            // excluded.
            it.id != troubleBikeId && tmp > 10 && tmp < 300
        }
        return if (nearbyBike != null) {
            // The distance is computed again for the button text and truncated by toInt, so 123.8
            // shows as 123.
            val distance = nearbyBike.location.distance(center)
            val title = appResources.getString(R.string.zallerex_issue_bike_prompt)!!
            val content = appResources.getString(R.string.zallerex_guide_other_bike)!!
            val button = appResources.getString(R.string.zallerex_home_trouble_bike_dialog_positive_button, distance.toInt())!!
            modalUiProvider.bottomSheet(
                title, content,
                positive = MessageAction(button, { action.invoke(nearbyBike) }),
                negative = MessageAction(R.string.zallerex_cancel)
            )
            true
        } else {
            false
        }
    }


    /**
     * Does nothing when context is null. Otherwise the sheet has one button, and its message is
     * the free-ride text when isFreeRide is true.
     */
    fun showLockStuckDialog(isFreeRide: Boolean, context: Context?) {
        context?.let {
            val imageView = ImageView(it)
            val drawable = appResources.getDrawable(R.drawable.lock_stuck_image)!!
            imageView.setImageDrawable(drawable)
            imageView.scaleType = ImageView.ScaleType.CENTER
            // Converts 24dp to pixels with rounding. At density 2.0, 48 + 0.5 truncates to 48; at
            // density 1.5, 36.5 truncates to 36.
            val padding = (24 * getDensity() + 0.5f).toInt()
            imageView.setPadding(padding, padding, padding, padding)
            val title = appResources.getString(R.string.zallerex_lock_stuck_title)!!
            val myid = if (isFreeRide) R.string.zallerex_lock_stuck_message_free_ride else R.string.zallerex_lock_stuck_message
            val message = appResources.getString(myid)!!

            modalUiProvider.bottomSheet(
                title,
                message,
                imageView,
                positive = MessageAction(R.string.zallerex_know_ok)
            )
        }
    }

    /**
     * The result is handled asynchronously. EndRideWarnHandler receives the warning and
     * ErrorLogger receives any failure, while blockByProgressDialog shows the checking text.
     */
    fun showEndRideWithoutLockDialog(orderId: String, activity: ZallerexActivity) {
        api.riding.getForceLockWarn().blockByProgressDialog(
                appResources.getString(R.string.zallerex_end_ride_without_lock_checking)!!)
                .subscribe(
                        EndRideWarnHandler(activity, orderId), ErrorLogger
                )
    }

    /**
     * Chooses from the warning fields. With non-empty title and content and an empty buttonLabel,
     * it shows an acknowledge-only sheet. With a label, it shows an action sheet plus cancel. If
     * title or content is empty, it opens the unlock-fail report with no sheet.
     */
    private class EndRideWarnHandler(private val activity: ZallerexActivity, private val orderId: String) : Consumer<ForceLockWarn> {
        override fun accept(warn: ForceLockWarn) {
            warn.run {
                if (title.isNotEmpty() && content.isNotEmpty()) {
                    if (buttonLabel.isEmpty()) {
                        activity.modalUiProvider.bottomSheet(
                            title,
                            content,
                            positive = MessageAction(R.string.zallerex_common_got_it) {

                                // Logs the acknowledge click with the user id (an empty string
                                // when logged out), userType and orderId.
                                activity.run { writeModelClick(
                                    "b_mobaidanche_END_RIDE_WITHOUT_PAY_BUTTON_TYPE_GOON_MC",
                                    "c_mobaidanche_MAIN_PAGE",
                                    mapOf("action_type" to "CLICK", "entity_type" to "BUTTON", "userid" to (api.login.loginInfo?.userId?:""), "user_type" to userType, "orderid" to orderId)) }

                            }
                        )
                    } else {
                        activity.modalUiProvider.bottomSheet(
                            title,
                            content,
                            positive = MessageAction(
                                if (buttonLabel == "forceSettle") activity.getString(R.string.zallerex_end_ride_without_lock) else buttonLabel,
                                {
                                    if (buttonLabel == "forceSettle") {
                                        EventReporter.trackPageEvent("REPORT_REPAIR_BUTTON", FrontEnd.PageName.CUSTOMER_RIDING_PAGE)
                                        CustomerServiceHelper.openUnlockFailReport(activity)
                                        EventReporter.trackPageEntity(FrontEnd.PageName.CUSTOMER_RIDING_PAGE)
                                    } else {
                                        // Any other label opens buttonUrl in a web view with an
                                        // empty title. If createIntent returns null, nothing
                                        // launches, but the click is still logged below.
                                        BaseWebViewActivity.createIntent("", buttonUrl)?.let {
                                            ActivityLauncher.start(it, activity)
                                        }
                                    }

                                    // Uses the same click id as the acknowledge-only button and is
                                    // logged after the button's action runs.
                                    activity.run { writeModelClick(
                                        "b_mobaidanche_END_RIDE_WITHOUT_PAY_BUTTON_TYPE_GOON_MC",
                                        "c_mobaidanche_MAIN_PAGE",
                                        mapOf("action_type" to "CLICK", "entity_type" to "BUTTON", "userid" to (api.login.loginInfo?.userId?:""), "user_type" to userType, "orderid" to orderId)) }
                                }
                            ),
                            negative = MessageAction(R.string.zallerex_cancel) {

                                // Cancel only logs its own click id.
                                activity.run { writeModelClick(
                                    "b_mobaidanche_END_RIDE_WITHOUT_PAY_BUTTON_TYPE_CANCEL_MC",
                                    "c_mobaidanche_MAIN_PAGE",
                                    mapOf("action_type" to "CLICK", "entity_type" to "BUTTON", "userid" to (api.login.loginInfo?.userId?:""), "user_type" to userType, "orderid" to orderId)) }
                            }
                        )
                    }
                    // The view event is logged once for either sheet variant, right after the
                    // sheet is requested.
                    activity.run { writeModelView(
                        "b_mobaidanche_END_RIDE_WITHOUT_PAY_BUTTON_TYPE_mv",
                        "c_mobaidanche_MAIN_PAGE",
                        mapOf("action_type" to "OPEN_PAGE", "userid" to (api.login.loginInfo?.userId?:""), "user_type" to userType, "orderid" to orderId)) }
                } else {
                    // An empty title or content skips any warning. The user goes straight to the
                    // unlock-fail report, with the same page events the forceSettle button sends.
                    EventReporter.trackPageEvent("REPORT_REPAIR_BUTTON", FrontEnd.PageName.CUSTOMER_RIDING_PAGE)
                    CustomerServiceHelper.openUnlockFailReport(activity)
                    EventReporter.trackPageEntity(FrontEnd.PageName.CUSTOMER_RIDING_PAGE)
                }
            }
        }
    }

    /**
     * A stateless consumer shared by every request; a failed warning fetch ends the flow with an
     * error toast.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ErrorHandler.showErrorToast(t)
        }
    }
}
