/*
 * Turns unlock events into dialogs, bottom sheets and activities, and reports each user decision
 * through a SingleSubject<Unit>: success means the unlock may go on, while each way out or block
 * ends in its own exception. createUnlockResultMapper sends each UnlockEvent to one flow. The
 * confirm flow runs protocol dialog, then an education card shown once, then either an info sheet
 * followed by a confirm activity or a single ConfirmDialog, chosen by EBikeFragment.spockSwitch.
 * The only instance state is mUnlockDialog. Most entry points cast the Context to Activity and
 * post their UI through runOnUiThread.
 */
package com.zallerex.mobikeapp.ebike.ui

import android.app.Activity
import android.content.Context
import android.view.View
import com.zallerex.android.app.AndroidActivity
import com.zallerex.android.app.MessageAction
import com.zallerex.android.appResources
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.CommonUtils
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.UnlockCancelByUserException
import com.zallerex.mobikeapp.api.UnlockEvent
import com.zallerex.mobikeapp.api.UnlockNotSupportOutOfCityAreaException
import com.zallerex.mobikeapp.api.UnlockSpockNotSupportException
import com.zallerex.mobikeapp.api.UnlockSpockOpenAnotherException
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.theme.ProgressDialogs
import com.zallerex.mobikeapp.data.UnlockInfo
import com.zallerex.mobikeapp.data.WarnMessage
import com.zallerex.mobikeapp.dialog.DialogShower
import com.zallerex.mobikeapp.ebike.EBikeFragment
import com.zallerex.mobikeapp.ebike.logic.EbikeInfoSheet
import com.zallerex.mobikeapp.ebike.ui.protocol.ProtocolDialogFragment
import com.zallerex.mobikeapp.ebike.util.EBikeDisplayUtils
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.model.utils.PreferencesManager
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.zallerex.mobikeapp.widget.ConfirmDialog
import com.zallerex.mobikeapp.widget.SpockNoticeDialog
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import zallerex.android.common.services.ServiceLocator

/**
 * 封装电单车解锁相关的弹窗和页面跳转逻辑。
 */
class EbikeUnlockDialogs {

    /**
     * Holds the ConfirmDialog built in the spockSwitch branch of showSpockConfirmDialog; each pass
     * through that branch replaces it, and it is only read inside that same branch.
     */
    private var mUnlockDialog: ConfirmDialog? = null

    /** 解锁事件 → 弹窗，返回 Single<Unit> */
    fun createUnlockResultMapper(
        activityRef: Context?,
        modalSheets: ProgressDialogs
    ): (UnlockEvent) -> Single<Unit> = { event ->
        when (event) {
            is UnlockEvent.SpockConfirm -> {
                // Starts the chain protocol dialog, then education card, then confirm; the
                // returned subject settles only when the last step in that chain answers.
                showUnlockFlow(event.info, activityRef, modalSheets)
            }
            is UnlockEvent.WarnUser -> {
                // Shows each warning in turn; the Single succeeds only after every one is
                // confirmed.
                startWarnMessageFlow(event.messages, modalSheets)
            }
            is UnlockEvent.NotSupportUnlock -> {
                // The out-of-city sheet can only end in an error, so the unlock stops here.
                showOutOfCityDialog(activityRef, modalSheets)
            }
            is UnlockEvent.OutOfCityAreaUnlockAgain -> {
                // The intro dialog's single button succeeds, so the caller goes on with the
                // unlock.
                showSpockIntroDialog(activityRef)
            }
            is UnlockEvent.SpockNotSupportUnlock -> {
                // Errors once its button is tapped. Any event not listed below falls to
                // Single.just(Unit), which lets the caller go on at once with no dialog.
                showSpockNotSupportedDialog(activityRef)
            }
            else -> Single.just(Unit)
        }
    }

    /**
     * A non-null Context that is not an Activity makes the hard cast throw ClassCastException. A
     * null one shows nothing, and the returned subject never settles. The sheet cannot be
     * cancelled or closed by an outside touch, so its one button is the only exit.
     */
    fun showOutOfCityDialog(activity: Context?, modalSheets: ProgressDialogs): SingleSubject<Unit> {
        val subject = SingleSubject.create<Unit>()
        activity?.let { ctx ->
            val act = ctx as Activity
            act.runOnUiThread {
                val title = appResources.getString(R.string.zallerex_ebike_unlock_out_of_city_title)
                val msg = appResources.getString(R.string.zallerex_ebike_unlock_out_of_city_desc)
                val okText = appResources.getString(R.string.zallerex_info_known_text)
                modalSheets.bottomSheetWithDefaults(
                    title = title,
                    message = msg,
                    positiveAction = MessageAction(okText) {
                        // Acknowledging reports an error, not success, so downstream steps of the
                        // unlock do not run.
                        subject.onError(UnlockNotSupportOutOfCityAreaException())
                    },
                    cancelable = false,
                    dismissOnTouchOutside = false
                )
            }
        }
        return subject
    }

    /**
     * Same guards as the out-of-city dialog. The dialog is non-cancelable and its only button
     * succeeds, so this subject has no error path. The button is created and added after show()
     * has been called.
     */
    private fun showSpockIntroDialog(activity: Context?): SingleSubject<Unit> {
        val subject = SingleSubject.create<Unit>()
        activity?.let { ctx ->
            val act = ctx as Activity
            act.runOnUiThread {
                val dialog = SpockNoticeDialog(act)
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
                val btn = dialog.createButton(View.OnClickListener {
                    subject.onSuccess(Unit)
                })
                dialog.addButton(btn, false)
            }
        }
        return subject
    }

    /**
     * A non-empty popProtocolUrl puts a protocol dialog first. Confirming it continues to the
     * education card, and closing it cancels with UnlockCancelByUserException. An empty URL skips
     * straight to the education card. With a URL but a null activity, the listener is set but
     * nothing is shown.
     */
    private fun showUnlockFlow(
        info: UnlockInfo,
        activity: Context?,
        modalSheets: ProgressDialogs
    ): SingleSubject<Unit> {
        val subject = SingleSubject.create<Unit>()
        if (info.protocolModel.popProtocolUrl.isNotEmpty()) {
            val popDialog = ProtocolDialogFragment.newInstance(info.protocolModel.popProtocolUrl)
            popDialog.setListener(object : ProtocolDialogFragment.ProtocolListener {
                override fun onConfirm() {
                    showEduCardThenConfirm(activity, info, subject, modalSheets)
                }

                override fun onDismiss() {
                    subject.onError(UnlockCancelByUserException())
                }
            })
            activity?.let { DialogShower.show(it, popDialog) }
        } else {
            showEduCardThenConfirm(activity, info, subject, modalSheets)
        }
        return subject
    }

    /**
     * Shows the education card only while the preference flag is false. The flag is written only
     * on confirm, so a user who dismisses the card sees it again on the next unlock. Example:
     * first unlock dismissed, card shown again on the second, confirmed, and from the third on it
     * is skipped.
     */
    private fun showEduCardThenConfirm(
        activity: Context?,
        info: UnlockInfo,
        subject: SingleSubject<Unit>,
        modalSheets: ProgressDialogs
    ) {
        if (!PreferencesManager.getInstance().isSpockEduCardShown) {
            EbikeEduCardActivity.start(activity, info, object : EbikeEduCardActivity.EduCardActionListener {
                override fun onConfirm() {
                    // The flag is stored before moving on, so even if the later confirm step is
                    // abandoned the card will not appear again.
                    PreferencesManager.getInstance().setSpockEduCardShown(true)
                    showSpockConfirmDialog(subject, info, activity, modalSheets)
                }
                override fun onDismiss() {
                    subject.onError(UnlockCancelByUserException())
                }
            })
        } else {
            showSpockConfirmDialog(subject, info, activity, modalSheets)
        }
    }

    /**
     * Does nothing when activity or info is null. A spockSwitch value that is false or null takes
     * the info-sheet path. Only true takes the ConfirmDialog path.
     */
    private fun showSpockConfirmDialog(
        subject: SingleSubject<Unit>,
        info: UnlockInfo?,
        activity: Context?,
        modalSheets: ProgressDialogs
    ) {
        activity?.let { act ->
            info?.let { unlockInfo ->
                if (EBikeFragment.spockSwitch.get() != true) {
                    // Model-view tracking needs a ZallerexActivity. For other activity types the
                    // tracking is skipped, and so is the info sheet below, which is guarded by the
                    // same cast.
                    val zallerexActivity = act as? ZallerexActivity
                    zallerexActivity?.let { mact ->
                        val locationTime = LocationServices.getLocationProvider().location.get()?.locationTime?.toString() ?: ""
                        mact.writeModelView(mact, "b_mobaidanche_SPOCK_INFORMATION_CONFIRM_PAGE_mv",
                            "c_mobaidanche_SPOCK_MAIN_PAGE", mapOf(
                            "action_type" to "OPEN_PAGE",
                            "biz_type" to "SPOCK",
                            "userid" to ServiceLocator.getInstance().getAccountService().getUserId(),
                            "bikeid" to (unlockInfo.bikeId ?: ""),
                            "extendsmap" to mapOf("location_time" to locationTime),
                            "isMigrate" to "1"
                        ))
                    }
                    val infoSheet = act as? ZallerexActivity
                    // The sheet takes the same Activity as an AndroidActivity. Its callbacks
                    // decide the subject: closing cancels, and confirming moves on to the confirm
                    // activity.
                    infoSheet?.let { _ ->
                        EbikeInfoSheet(act as AndroidActivity).showBikeInfo(unlockInfo, object : EbikeInfoSheet.BikeInfoCallback {
                            // Closing the sheet without choosing ends the whole flow as a user
                            // cancel.
                            override fun onDismissed() { subject.onError(UnlockCancelByUserException()) }
                            override fun onConfirmed() {
                                val zallerexAct = act as? ZallerexActivity
                                zallerexAct?.let { _ ->
                                    val bikeId = unlockInfo.bikeId ?: ""
                                    val lt = LocationServices.getLocationProvider().location.get()?.locationTime?.toString() ?: ""
                                    zallerexAct.writeModelClick(zallerexAct,
                                        "b_mobaidanche_CHOOSE_BUTTON_mc",
                                        "c_mobaidanche_SPOCK_MAIN_PAGE",
                                        mapOf(
                                            "action_type" to "CLICK",
                                            "entity_type" to "BUTTON",
                                            "userid" to ServiceLocator.getInstance().getAccountService().getUserId(),
                                            "bikeid" to bikeId,
                                            "extendsmap" to mapOf("location_time" to lt),
                                            "isMigrate" to "1"
                                        ))
                                }
                                // The confirm activity's callbacks settle the subject. Back
                                // cancels, confirm unlocks successfully, and scanning to park
                                // reports UnlockSpockOpenAnotherException so the caller can switch
                                // bikes.
                                EbikeUnlockConfirmActivity.start(act, unlockInfo, 1, object : EbikeUnlockConfirmActivity.UnlockConfirmCallback {
                                    override fun onBack() { subject.onError(UnlockCancelByUserException()) }
                                    override fun onConfirmUnlock() { subject.onSuccess(Unit) }
                                    override fun onScanToPark() {
                                        // The subject is settled before the tracking call, so
                                        // subscribers react to the switch first.
                                        subject.onError(UnlockSpockOpenAnotherException())
                                        EventReporter.trackPageEvent(
                                            "CHANGE_ANOTHER_BIKE", FrontEnd.PageName.SPOCK_UNLOCK_PAGE, FrontEnd.PageType.POP_PAGE,
                                            entityType = FrontEnd.EntityType.BUTTON,
                                            uniqueId = unlockInfo.bikeId, traceId = "SPOCK_UNLOCK_BIKE_STATUS"
                                        )
                                    }
                                })
                                // Runs right after start() returns, not after the user acts on the
                                // confirm screen.
                                EventReporter.trackPopPage(
                                    FrontEnd.PageName.SPOCK_UNLOCK_PAGE,
                                    "SPOCK_UNLOCK_PAGE",
                                    "SPOCK_UNLOCK_BIKE_STATUS",
                                    uniqueId = unlockInfo.bikeId
                                )
                            }
                            // Fires when the sheet appears and logs only the view. The subject is
                            // not touched here.
                            override fun onShowing() {
                                val sheetAct = act as? ZallerexActivity
                                sheetAct?.let { _ ->
                                    val lt = LocationServices.getLocationProvider().location.get()?.locationTime?.toString() ?: ""
                                    sheetAct.writeModelView(sheetAct,
                                        "b_mobaidanche_SPOCK_UNLOCK_ENSURE_mv",
                                        "c_mobaidanche_SPOCK_UNLOCK_PAGE",
                                        mapOf(
                                            "action_type" to "OPEN_PAGE",
                                            "entity_type" to "POP_WINDOW",
                                            "userid" to ServiceLocator.getInstance().getAccountService().getUserId(),
                                            "location_time" to lt
                                        ))
                                }
                            }
                        })
                    }
                } else {
                    // A fresh dialog is built on every call, replacing any earlier reference.
                    mUnlockDialog = ConfirmDialog(act)
                    mUnlockDialog?.let { unlockDialog ->
                        EventReporter.trackPage(
                            FrontEnd.PageName.SPOCK_UNLOCK_PAGE,
                            bizType = FrontEnd.BizType.SPOCK, pageType = FrontEnd.PageType.POP_PAGE,
                            elementId = "SPOCK_UNLOCK_PAGE_FBS", traceId = "SPOCK_UNLOCK_PAGE_FBS",
                            uniqueId = unlockInfo.bikeId
                        )
                        val title = appResources.getString(R.string.zallerex_ebike_search_result_unlock_cofirm_des)
                        // The battery drawable comes from the power index. A null remaining
                        // mileage is shown as 0 in the distance text.
                        val bkres = EBikeDisplayUtils.getEbikeBatteryDrawable(unlockInfo.batteryPowerIndex)
                        val distance = unlockInfo.remainMileagePurepower ?: 0
                        val distanceText = appResources.getString(R.string.zallerex_ebike_search_result_unlock_cofirm_distance, distance)
                        // The "negative" slot carries the confirm-unlock label and action, while
                        // the "positive" slot below carries change-bike. Swapping them would swap
                        // what each button does.
                        val negative = appResources.getString(R.string.zallerex_red_packet_bike_cooldown_confirm_unlock)
                        val onNegativeClick = View.OnClickListener {
                            EventReporter.trackPageEvent(
                                "UNLOCK_BIKE", FrontEnd.PageName.SPOCK_UNLOCK_PAGE, FrontEnd.PageType.POP_PAGE,
                                entityType = FrontEnd.EntityType.BUTTON, bizType = FrontEnd.BizType.SPOCK,
                                uniqueId = unlockInfo.bikeId, traceId = "SPOCK_UNLOCK_PAGE_FBS"
                            )
                            // Clears the switch so the next confirm goes through the info-sheet
                            // branch. The dismiss listener clears it too, so every way of closing
                            // this dialog resets it.
                            EBikeFragment.spockSwitch.set(false)
                            // The subject succeeds before dismiss() runs, so the dismiss listener
                            // finds it already settled and signals nothing more.
                            subject.onSuccess(Unit)
                            unlockDialog.dismiss()
                        }
                        val positive = appResources.getString(R.string.zallerex_exchange_another)
                        // Choosing another bike ends the flow with UnlockSpockOpenAnotherException
                        // rather than a cancel, so the caller can tell the two apart.
                        val onPositiveClick = View.OnClickListener {
                            EventReporter.trackPageEvent(
                                "CHANGE_ANOTHER_BIKE", FrontEnd.PageName.SPOCK_UNLOCK_PAGE, FrontEnd.PageType.POP_PAGE,
                                entityType = FrontEnd.EntityType.BUTTON, bizType = FrontEnd.BizType.SPOCK,
                                uniqueId = unlockInfo.bikeId, traceId = "SPOCK_UNLOCK_PAGE_FBS"
                            )
                            // As with unlock, the error is raised before dismissing, so the
                            // dismiss listener finds the result already settled.
                            subject.onError(UnlockSpockOpenAnotherException())
                            unlockDialog.dismiss()
                        }
                        val contentInfo = ConfirmDialog.ContentInfo(
                            title, bkres, distanceText,
                            ConfirmDialog.ButtonInfo(positive, onPositiveClick),
                            ConfirmDialog.ButtonInfo(negative, onNegativeClick)
                        )
                        // Only the outside touch is disabled. Back still dismisses the dialog,
                        // which reaches the listener below as a cancel.
                        unlockDialog.setCanceledOnTouchOutside(false)
                        unlockDialog.setOnDismissListener {
                            EBikeFragment.spockSwitch.set(false)
                            // In RxJava a second terminal signal on a SingleSubject is not
                            // delivered, and a late onError goes to RxJavaPlugins' global handler.
                            // This check keeps a dismiss after a button tap from raising one.
                            if (!subject.hasValue() && !subject.hasThrowable()) {
                                subject.onError(UnlockCancelByUserException())
                            }
                        }
                        unlockDialog.show()
                        // Content is bound after show(), once the dialog is on screen.
                        unlockDialog.bindContent(contentInfo)
                    }
                }
            }
        }
    }

    /**
     * Unlike most entry points, this neither casts to Activity nor hops to the UI thread, and it
     * returns nothing. The caller's thread is used, and its only button just records the tracking
     * event.
     */
    fun showLowBatteryDialog(modalSheets: ProgressDialogs, bikeId: String) {
        val lowBatteryTitle = appResources.getString(R.string.zallerex_spock_battery_insufficient)
        val lowBatteryMessage = appResources.getString(R.string.zallerex_ebike_low_battery_can_not_ride)
        val tryAnotherText = appResources.getString(R.string.zallerex_ebike_low_battery_try_anthor)
        modalSheets.bottomSheetWithDefaults(
            title = lowBatteryTitle,
            message = lowBatteryMessage,
            positiveAction = MessageAction(tryAnotherText) {
                EventReporter.trackPopPage(
                    FrontEnd.PageName.SPOCK_UNLOCK_PAGE, "SPOCK_UNLOCK_PAGE",
                    "SPOCK_UNLOCK_LOW_POWER", uniqueId = bikeId
                )
            },
            cancelable = false,
            dismissOnTouchOutside = false
        )
    }

    /**
     * The list must not be empty, since remaining[0] would throw. Each confirm drops the head and
     * shows the rest. Example: three warnings, confirm gives two left, confirm gives one left,
     * confirm succeeds. Cancelling at any point ends with UnlockCancelByUserException.
     */
    private fun startWarnMessageFlow(
        messages: List<WarnMessage>,
        modalSheets: ProgressDialogs
    ): SingleSubject<Unit> {
        val subject = SingleSubject.create<Unit>()
        // 依次展示警告，全部确认后才算成功
        fun showWarn(remaining: List<WarnMessage>) {
            val msg = remaining[0]
            modalSheets.bottomSheetWithDefaults(
                title = msg.title,
                message = msg.message,
                positiveAction = MessageAction(R.string.zallerex_red_packet_bike_cooldown_cancel_unlockd) {
                    subject.onError(UnlockCancelByUserException())
                },
                middleAction = MessageAction(R.string.zallerex_red_packet_bike_cooldown_confirm_unlock) {
                    // Only the last warning's confirm succeeds. Earlier ones recurse with a
                    // shorter list, so each confirm shows the next sheet.
                    if (remaining.size == 1) { subject.onSuccess(Unit) }
                    else { showWarn(remaining.drop(1)) }
                },
                cancelable = false,
                dismissOnTouchOutside = false
            )
        }
        showWarn(messages)
        return subject
    }

    /**
     * Mirrors the intro dialog but uses the not-supported button, whose tap always ends in
     * UnlockSpockNotSupportException. There is no success path.
     */
    private fun showSpockNotSupportedDialog(activity: Context?): SingleSubject<Unit> {
        val subject = SingleSubject.create<Unit>()
        activity?.let { ctx ->
            val act = ctx as Activity
            act.runOnUiThread {
                val dialog = SpockNoticeDialog(act)
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
                val btn = dialog.createNotSupportedButton(View.OnClickListener {
                    subject.onError(UnlockSpockNotSupportException())
                })
                dialog.addButton(btn, false)
            }
        }
        return subject
    }

    /**
     * Non-cancelable sheet with one plain acknowledge action. No handler here touches the returned
     * subject.
     */
    fun showNotOldEnoughDialog(activity: Context?, modalSheets: ProgressDialogs): SingleSubject<Unit> {
        val subject = SingleSubject.create<Unit>()
        activity?.let { ctx ->
            val act = ctx as Activity
            act.runOnUiThread {
                val title = appResources.getString(R.string.zallerex_ebike_unlock_not_old_enough_title)
                val msg = appResources.getString(R.string.zallerex_ebike_unlock_not_old_enough_desc)
                val okText = appResources.getString(R.string.zallerex_info_known_text)
                modalSheets.bottomSheetWithDefaults(
                    title = title,
                    message = msg,
                    positiveAction = MessageAction(okText),
                    cancelable = false,
                    dismissOnTouchOutside = false
                )
            }
        }
        return subject
    }

    /**
     * Two actions: the positive one opens the credit-improvement web page through the route
     * provider, and the middle one is a plain acknowledge. Neither touches the returned subject.
     */
    fun showLowCreditScoreDialog(activity: Context?, modalSheets: ProgressDialogs): SingleSubject<Unit> {
        val subject = SingleSubject.create<Unit>()
        activity?.let { ctx ->
            val act = ctx as Activity
            act.runOnUiThread {
                val title = appResources.getString(R.string.zallerex_ebike_unlock_low_credit_score_title)
                val msg = appResources.getString(R.string.zallerex_ebike_unlock_low_credit_score_desc)
                val okText = appResources.getString(R.string.zallerex_info_known_text)
                val iKnowAction = MessageAction(okText)
                val improveText = appResources.getString(R.string.zallerex_ebike_unlock_how_improve_credit_score)
                modalSheets.bottomSheetWithDefaults(
                    title = title,
                    message = msg,
                    positiveAction = MessageAction(improveText) {
                        // Starts the page from the original Context, not the cast Activity.
                        ctx.startActivity(
                            ServiceLocator.getInstance().getRouteProvider()
                                .createIntent(H5UrlBuilder.buildCreditImproveUrl(), "")
                        )
                    },
                    middleAction = iKnowAction,
                    cancelable = false,
                    dismissOnTouchOutside = false
                )
            }
        }
        return subject
    }

    /**
     * Uses a safe cast, so a Context that is not an Activity shows nothing instead of throwing
     * like the other dialogs. Upgrade opens the app store, and the back-to-home action carries no
     * handler of its own here.
     */
    fun showVersionTooLowDialog(activity: Context?, modalSheets: ProgressDialogs) {
        activity?.let { ctx ->
            val act = ctx as? Activity
            act?.runOnUiThread {
                val title = appResources.getString(R.string.zallerex_ebike_unlock_app_version_too_low_title)
                val msg = appResources.getString(R.string.zallerex_ebike_unlock_app_version_too_low_desc)
                val cancelAction = MessageAction(R.string.zallerex_ebike_back_to_home)
                val upgradeText = appResources.getString(R.string.zallerex_ebike_to_update)
                modalSheets.bottomSheetWithDefaults(
                    title = title,
                    message = msg,
                    positiveAction = MessageAction(upgradeText) {
                        CommonUtils.openAppStore(ctx)
                    },
                    middleAction = cancelAction,
                    cancelable = false,
                    dismissOnTouchOutside = false
                )
            }
        }
    }
}
