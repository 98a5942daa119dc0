/*
 * Drives the home screen's ride status panel through its unlock and riding phases, inflating it
 * lazily from a view stub. updateState is the entry point: Unlocking data starts a progress
 * animation sized to the remaining unlock timeout, and the first Riding data after that plays a
 * success sequence, while later Riding data sets the final look directly; every Riding update
 * re-subscribes the distance and timer streams. The flags ridingStarted, unlockInProgress and
 * panelExpanded are shared by these paths and choose which branch runs, and reset clears them and
 * hides the panel. All animations are handed to one AnimatorQueue, and the ride subscriptions live
 * in a CompositeDisposable that dismissDialog disposes and replaces.
 */
package com.zallerex.mobikeapp.ui.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.databinding.ViewStubProxy
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.zallerex.android.appPreferences
import com.zallerex.android.getDensity
import com.zallerex.android.resources
import com.zallerex.android.app.MessageAction
import com.zallerex.android.graphics.ColorUtils
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.basic.animation.AnimatorQueue
import com.zallerex.infrastructure.basic.animation.clearTaggedAnimator
import com.zallerex.infrastructure.basic.animation.decelerateStrongInterpolatorInstance
import com.zallerex.infrastructure.basic.animation.interpolate
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.api.BleUnlockSession
import com.zallerex.android.app.alert
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.RidingState
import com.zallerex.mobikeapp.databinding.HomeUnlockingStatusBinding
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.ui.RideLocationRecorder
import com.zallerex.mobikeapp.ui.bikecommon.applyTipStyle
import com.zallerex.mobikeapp.ui.maintab.MainTabActivity
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.intervalSeconds
import com.zallerex.rxjava.mainThreadScheduler
import com.zallerex.theme.ThemeColors
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import zallerex.android.common.services.ServiceLocator
import org.snailya.kotlinparsergenerator.d
import timber.log.Timber

/**
 * Delegates ModalHost to the given activity, so the lifecycleProvider calls below resolve to it;
 * onUserClickedCollapsedPanel runs when the status bar of an expanded panel is tapped.
 */
internal class RidingLayoutLogic(
    private val activity: ModalHost,
    private val proxy: ViewStubProxy,
    private val onUserClickedCollapsedPanel: () -> Unit
) : ModalHost by activity, NeedsHelpController.BindingStubProxy, SplashConfigProvider {

    /**
     * Assigned only on the first inflation in initViews; public entry points reach it only after
     * initViews, except setNeedsHelpEnabled, which returns early while the stub is not inflated.
     */
    private lateinit var ui: HomeUnlockingStatusBinding
    /**
     * Set by every updateState call and cleared by reset.
     */
    private var ridingStarted = false
    /**
     * True from the start of an unlock animation until the next Riding state or reset; while true,
     * setExpanded records the new state but does not animate.
     */
    private var unlockInProgress = false
    /**
     * Updated even during an unlock, so animateUnlockSuccess can pick the expanded or collapsed
     * ending.
     */
    private var panelExpanded = false

    /**
     * Holds only the unlock animator set, so reset, cancelUnlock and the first Riding state can
     * cancel it.
     */
    private var currentAnimator: Animator? = null
    /**
     * The long-ride alert; non-null while it is showing, and set back to null by its dismiss
     * listener.
     */
    private var dialog: android.support.v7.app.AlertDialog? = null


    companion object {
        /**
         * Three hours in seconds (3 * 60 * 60 = 10800); tick durations at or above it trigger the
         * long-ride alert.
         */
        private var longRideThresholdSeconds: Long = 3L * 60 * 60
    }

    /**
     * ui is not assigned before inflation, hence the early return; a disabled button also dims its
     * label to half opacity.
     */
    override fun setNeedsHelpEnabled(enabled: Boolean) {
        if (!proxy.isInflated) return
        ui.needsHelp.setEnabled(enabled)
        if (enabled) ui.needsHelpTv.setAlpha(1f)
        else ui.needsHelpTv.setAlpha(0.5f)
    }

    /**
     * 39 dp rounded to whole pixels and negated, e.g. density 3 gives -(117.5).toInt() = -117 px;
     * the status text slides left by this much once riding.
     */
    private val collapsedTranslationX = -(getDensity() * 39 + 0.5f).toInt().toFloat()
    /**
     * Panel and unlock animations are enqueued here rather than started directly.
     */
    private val animationQueue = AnimatorQueue()

    private val unlockTextColor = ColorUtils.withAlpha(0x585c64, 1f)

    /**
     * Stores in app preferences the order id for which the long-ride alert was last shown, so the
     * alert appears once per order.
     */
    private val longDurationShown = PreferenceDefaultSubject<String>(appPreferences, "hasShownLongDurationForOrder", "", d.h())

    /**
     * On first call this inflates the stub and sets section labels; later calls return early while
     * the root is visible or invisible, so only a GONE panel is shown again. Either path that
     * continues tints the main tab toolbar and makes the root visible.
     */
    private fun initViews() {
        if (!proxy.isInflated) {
            proxy.viewStub?.inflate()
            // The binding is only available after inflate(), so the cast must follow it.
            ui = proxy.binding as HomeUnlockingStatusBinding

            //同时在这里做其他控件的变动
            ui.sectionThree?.label?.text = resources.getString(R.string.zallerex_distance)
            ui.sectionTwo?.label?.text = resources.getString(R.string.zallerex_ebike_riding_times)
        } else if (ui.root.visibility != View.GONE) return

        notifyMainTab(true)
        setRootVisible(true)
    }

    private fun setRootVisible(visible: Boolean) {
        if (visible) {
            ui.root.visibility = View.VISIBLE
        } else {
            ui.root.visibility = View.GONE
        }
    }

    /**
     * initViews runs first so ui exists, which on first use briefly shows the panel and notifies
     * the tab before both are undone below; the flags, unlock animator, alert and ride
     * subscriptions are then cleared.
     */
    fun reset() {
        initViews()
        ridingStarted = false
        unlockInProgress = false
        panelExpanded = false
        cancelCurrentAnimator()
        dismissDialog(true)
        notifyMainTab(false)
        if (ui.root.visibility == View.VISIBLE)
            setRootVisible(false)
    }

    private fun cancelCurrentAnimator() {
        currentAnimator?.cancel()
        currentAnimator = null
    }

    /**
     * Unlocking data first dismisses any long-ride alert and stops the ride subscriptions; any
     * other RidingState subtype only sets ridingStarted.
     */
    fun updateState(data: RidingState, animate: Boolean) {
        ridingStarted = true
        if (data is RidingState.Riding) {
            showRiding(data, animate)
        } else if (data is RidingState.Unlocking) {
            dismissDialog(true)
            showUnlocking(data)
        }
    }

    /**
     * Repeated Unlocking updates are ignored while an unlock is already animating, so the progress
     * animation is set up once per unlock.
     */
    private fun showUnlocking(unlocking: RidingState.Unlocking) {
        initViews()
        if (!unlockInProgress) {
            ui.statusBarFrame.setOnClickListener(null)

            ui.root.clearTaggedAnimator()
            unlockInProgress = true
            //防止协议栈中时间的精度不够的问题，服务器下发的是整秒，所以这里向上取整
            val unlockDuration = ((BleUnlockSession.POLL_TIMEOUT_SEC + 1) - unlocking.duration.correctedTime()).let {
                if (it >= 0) it
                else 0
            }

            // Every view the success sequence changes is put back to its unlocking look, so a
            // second unlock starts from the same state.
            ui.progress.setAlpha(1f)
            ui.progress.showProgress = true
            ui.unlockingTip.setAlpha(1f)
            ui.status.percentage = 0f
            ui.statusText.text = resources.getString(R.string.zallerex_unlocking_new)
            ui.statusText.setTranslationX(0f)
            ui.statusText.setTranslationY(0f)
            ui.progress.setImageDrawable(null)
            ui.root.setBackgroundColor(ThemeColors.WHITE)
            ui.statusText.setTextColor(unlockTextColor)
            ui.needsHelp.visibility = View.GONE

            // The arc eases to 90% over the remaining timeout while the spinner turns once per 625
            // ms until cancelled; buildCollapseAnimator fills the last 10% when riding starts.
            currentAnimator = arrayOf(
                ObjectAnimator.ofFloat(ui.progress, "unlockProgress", 0f, 0.9f)
                        .setDuration(unlockDuration * 1000).apply {
                    interpolator = DecelerateInterpolator(2f)
                },
                ObjectAnimator.ofFloat(ui.progress, "unlockRotation", 0f, 360f)
                        .setDuration(625).apply {
                    interpolator = LinearInterpolator()
                    repeatCount = ObjectAnimator.INFINITE
                })
                    .let {
                        AnimatorSet().apply { playTogether(it.asList()) }
                    }
            // Stored before enqueueing so that a later cancel reaches the same set.
            currentAnimator?.let { animationQueue.enqueue(it) }


            (lifecycleProvider.activityOrNull as? ZallerexActivity)?.let {
                it.run { writeModelView("b_mobaidanche_UNLOCKING_BANNER_mv", "c_mobaidanche_MAIN_PAGE",
                        mapOf("userid" to ServiceLocator.get().user().userId,
                                "action_type" to "OPEN_PAGE",
                                "entity_type" to "BANNER"
                        )) }
            }
        }
    }

    /** The home map expands the panel while a parking area is selected, and collapses it after. */
    fun setPanelVisible(visible: Boolean) = setExpanded(visible)

    /**
     * Only a change of state acts. During an unlock the new value is just remembered and
     * animateUnlockSuccess uses it later; otherwise the panel animates toward it.
     */
    fun setExpanded(expanded: Boolean) {
        if (panelExpanded != expanded) {
            panelExpanded = expanded

            if (!unlockInProgress) {
                initViews()
                animatePanel(panelExpanded)
            }
        }
    }

    val sampleInterval = 3000L

    private var disposables = CompositeDisposable()


    /**
     * With dismissShown false only the subscriptions stop, so showRiding can re-subscribe while an
     * open long-ride alert stays up.
     */
    private fun dismissDialog(dismissShown: Boolean) {
        if (dismissShown)
            dialog?.dismiss()

        // A disposed CompositeDisposable disposes anything added to it later, so a fresh one
        // replaces it.
        disposables.dispose()
        disposables = CompositeDisposable()
    }

    //骑行中界面
    private fun showRiding(riding: RidingState.Riding, animate: Boolean) {
        initViews()
        // Old timer and distance subscriptions are dropped before new ones are added below, so
        // repeated Riding updates do not stack them.
        dismissDialog(false)
        // A Riding state that follows an unlock in progress is reported as a load after unlock
        // (true).
        if (ridingStarted && unlockInProgress) {
            EventReporter.trackRidingLoad(riding.orderId, true)
        } else if (!ridingStarted) {
            EventReporter.trackRidingLoad(riding.orderId, false)
        }
        // The help button is hidden during unlock and shown again for any Riding state.
        if (ui.needsHelp.visibility == View.GONE) {
            ui.needsHelp.visibility = View.VISIBLE
        }
        Timber.d("rideState---------->$riding")
        // The first Riding state after an unlock plays the success sequence; later ones set the
        // final riding look directly.
        if (unlockInProgress) {
            unlockInProgress = false
            cancelCurrentAnimator()
            animateUnlockSuccess(panelExpanded, riding)
            (lifecycleProvider.activityOrNull as? ZallerexActivity)?.let {
                it.run { writeModelView("b_mobaidanche_UNLOCK_SUCCESS_BANNER_mv", "c_mobaidanche_MAIN_PAGE",
                        mapOf("userid" to ServiceLocator.get().user().userId,
                                "action_type" to "OPEN_PAGE",
                                "entity_type" to "BANNER"
                        )) }
            }
        } else {
            // Comparing with true makes a null insured value hide the insurance line.
            if (riding.insured == true) {
                ui.tvInsurance.setVisibility(View.VISIBLE);
                ui.tvInsurance.setText(riding.insuredDesc ?: "");
            } else {
                ui.tvInsurance.setVisibility(View.GONE);
            }
            ui.statusText.text = resources.getString(R.string.zallerex_riding_new)
            ui.progress.setAlpha(0f)
            ui.unlockingTip.setAlpha(0f)
            // An expanded panel keeps its expanded percentage and background; only a collapsed
            // panel is set to full percentage and white.
            if (!panelExpanded) {
                ui.status.percentage = 1f
                ui.root.setBackgroundColor(ThemeColors.WHITE)
                ui.statusText.setTextColor(unlockTextColor)
            }
            ui.statusText.setTranslationX(collapsedTranslationX)
        }
        // SPOCK bikes get no help click action here; for other bikes a tap logs two events and
        // opens the end-ride-without-lock dialog.
        if (riding.bikeInfo.type != BikeType.SPOCK) {
            ui.needsHelp.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    EventReporter.trackPageEvent("LOCK_RIDING_ABNORMAL", FrontEnd.PageName.CUSTOMER_RIDING_PAGE, orderId = riding.orderId)

                    (lifecycleProvider.activityOrNull as? ZallerexActivity)?.let {
                        it.run { writeModelClick("b_mobaidanche_END_RIDE_WITHOUT_PAY_BUTTON_NEW_MC", "c_mobaidanche_MAIN_PAGE",
                                mapOf("userid" to ServiceLocator.get().user().userId,
                                        "action_type" to "CLICK",
                                        "entity_type" to "BUTTON",
                                        "isMigrate" to "1"
                                )) }
                    }

                    this@RidingLayoutLogic.dialogs()
                            .showEndRideWithoutLockDialog(riding.orderId, lifecycleProvider.activity as ZallerexActivity)
                }
            })
        }
        //刷新距离
        disposables += activity.lifecycleProvider.beforeDestroy(
                RideLocationRecorder.locationTracker.getDistance().subscribe(DistanceSubscriber(ui)))

        // The timer stream starts with -1, which TimeOffsetMapper turns into correctedTime itself,
        // so the meter shows the current ride time at once instead of after the first interval.
        val correctedTime = riding.duration.correctedTime()
        //刷新时间
        disposables += activity.lifecycleProvider.beforeDestroy(intervalSeconds(mainThreadScheduler()).startWith(-1L)
                .map(TimeOffsetMapper(correctedTime))
                .subscribe(RidingTimerSubscriber(ui, this, riding)))

        //刷新计价规则
        ui.sectionThree?.label?.text = resources.getString(R.string.zallerex_distance)
        // If ridePanelInfo is null, the tip style is still applied, but the meter and label keep
        // their previous text.
        ui.sectionOne?.apply {
            applyTipStyle(this.label)
            riding.ridePanelInfo?.let { orderUnpaid ->
                //vip用户直接显示服务器下发的内容
                if (orderUnpaid.isVIP()) {
                    meter.text = orderUnpaid.content
                } else {
                    meter.text = "${resources.getString(R.string.zallerex_pay_unit, orderUnpaid.content)}"
                }


                val chargeRuleDes = riding.ridePanelInfo?.chargeRuleDes ?: ""
                val chargeRuleUrl = riding.ridePanelInfo?.chargeRuleUrl ?: ""
                // The label becomes a clickable charge-rule link only when description and URL are
                // both non-empty; otherwise a VIP order with a type shows that type, and every
                // other case falls back to the price label.
                if (chargeRuleDes.isNotEmpty() && chargeRuleUrl.isNotEmpty()) {
                    label.text = chargeRuleDes
                    label.setOnClickListener(ChargeRuleClickListener(chargeRuleUrl, this, this@RidingLayoutLogic, riding))
                } else if (orderUnpaid.isVIP() && orderUnpaid.type.isNotEmpty()) {
                    label.text = orderUnpaid.type
                } else {
                    label.text = resources.getString(R.string.zallerex_home_price_label)
                }
            }
        }
    }

    /**
     * Called on every timer tick. Below the threshold, while an alert is open, or when preferences
     * already hold this order id, nothing happens; the id is saved before the alert is built, so
     * it will not reappear for this order even after dismissal.
     */
    internal fun maybeShowLongRideDialog(orderId: String, durationSeconds: Long, cost: String) {
        if (durationSeconds >= longRideThresholdSeconds) {
            if (this.dialog != null) {
                return
            }

            if (longDurationShown.getValue() == orderId) return
            longDurationShown.setValue(orderId)
            dialog = modalUiProvider.alert(
                    title = resources.getString(R.string.zallerex_riding_too_long_title),
                    message = resources.getString(R.string.zallerex_riding_too_long_message, cost),
                    buttons = listOf(MessageAction(R.string.zallerex_riding_too_long_continue),
                            MessageAction(R.string.zallerex_riding_too_long_appeal, {
                                // The current ride is read only to tag the event; the dialog opens
                                // for the orderId passed in.
                                val riding = api.riding.current() as? RidingState.Riding
                                EventReporter.trackPageEvent("LOCK_RIDING_ABNORMAL", FrontEnd.PageName.CUSTOMER_RIDING_PAGE, orderId = riding?.orderId)

                                dialogs()
                                        .showEndRideWithoutLockDialog(orderId, lifecycleProvider.activity as ZallerexActivity)
                            })))
            // Clearing the field on dismiss lets a later call show an alert again, still subject
            // to the saved order id.
            dialog!!.setOnDismissListener { dialog = null }
        }
    }

    /**
     * The cast requires the resource to be an animation-list drawable; it is started right after
     * being set on the progress view.
     */
    private fun showBackgroundDrawable(drawableId: Int) {
        val drawable = resources.getDrawable(drawableId) as AnimationDrawable
        ui.progress.setImageDrawable(drawable)
        drawable.start()
    }

    /**
     * 停止解锁动画。
     */
    fun cancelUnlock() {
        if (!unlockInProgress) IllegalStateException("unlock state error")
        // Dismisses any alert, stops the ride subscriptions and cancels the unlock animator;
        // unlockInProgress stays set until reset or a Riding state.
        dismissDialog(true)
        cancelCurrentAnimator()
    }

    /**
     * Over 300 ms this fills the arc from wherever it stands to full and adds 172.8 degrees of
     * rotation; at the end it hides the progress and resets rotation to 0, so the next unlock
     * starts level.
     */
    private fun buildCollapseAnimator(): Animator {
        return arrayOf(
                ObjectAnimator.ofFloat(ui.progress, "unlockProgress", 1f)
                        .setDuration(300).apply {
                    interpolator = LinearInterpolator()
                },
                ObjectAnimator.ofFloat(ui.progress, "unlockRotation", ui.progress.unlockRotation + 172.8f)
                        .setDuration(300).apply {
                    interpolator = LinearInterpolator()
                })
                .let { AnimatorSet().apply { this.playTogether(it.asList()) } }
                .apply {
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animator: Animator?) {
                            ui.progress.showProgress = false
                            //重置旋转角度
                            ui.progress.unlockRotation = 0f
                        }
                    })
                }
    }

    /**
     * Runs three steps in order: the 300 ms collapse, an 800 ms step that shows the success text
     * and frame animation and then sets the insurance line, and a 250 ms step that fades out the
     * progress and slides the text left.
     */
    private fun animateUnlockSuccess(expanded: Boolean, riding: RidingState.Riding) {
        val animator = buildCollapseAnimator();
        // An expanded panel needs the tap-to-collapse handler here because animatePanel was
        // skipped during the unlock and showUnlocking cleared the handler.
        if (expanded) {
            ui.statusBarFrame.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onUserClickedCollapsedPanel()
                }
            })
        }
        // Only the start and end callbacks matter here; the animated value is not read, and the
        // duration spaces them 800 ms apart.
        val animator1 = ValueAnimator.ofFloat(0f, 1f).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animator: Animator?) {
                    ui.statusText.setText(R.string.zallerex_unlock_success)
                    showBackgroundDrawable(R.drawable.home_unlock_to_success)
                }

                override fun onAnimationEnd(animator: Animator?) {
                    if (riding.insured == true) {
                        ui.tvInsurance.setVisibility(View.VISIBLE);
                        ui.tvInsurance.setText(riding.insuredDesc ?: "");
                    } else {
                        ui.tvInsurance.setVisibility(View.GONE);
                    }
                }
            })
            duration = 800
        }
        val animator2 = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    // t eases from 0 to 1; at t = 0.5 the progress is half transparent and the
                    // text sits at half of collapsedTranslationX.
                    val t = decelerateStrongInterpolatorInstance.getInterpolation(animator.animatedFraction)
                    ui.progress.setAlpha(1f - t)
                    ui.unlockingTip.setAlpha(1f - t)
                    ui.statusText.setTranslationX(t * collapsedTranslationX)
                    if (!expanded) {
                        ui.status.percentage = t
                        ui.status.setAlpha(t)
                    }
                    // The background fraction moves from 1 to 0, the same end value animatePanel
                    // reaches when it expands.
                    if (expanded) {
                        setBackgroundFraction(1f - t)
                    }
                }
            })
            duration = 250
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animator: Animator?) {
                    ui.statusText.setText(resources.getString(R.string.zallerex_riding_new))
                }
            })
        }

        arrayOf(
                animator,
                animator1,
                animator2
        ).let {
            AnimatorSet().apply {
                playSequentially(it.asList())
            }
        }.apply { animationQueue.enqueue(this) }
    }

    /**
     * f follows status.percentage, 1 when collapsed and 0 when expanded, as updatePanel shows; the
     * blend weight passed on is 1 - f.
     */
    private fun setBackgroundFraction(f: Float) {
        val color = ColorUtils.blend(ThemeColors.WHITE, ColorUtils.withAlpha(0xf4f5f7, 0.85f), (1f - f))
        ui.root.setBackgroundColor(color)
    }

    private fun updatePanel(value: Float) {
        setBackgroundFraction(value)
        ui.status.percentage = value
    }

    /**
     * Over 200 ms this moves the status percentage and background from the percentage read when
     * the animator is built to 0 (expanded) or 1 (collapsed).
     */
    private fun animatePanel(expanded: Boolean) {
        if (!expanded) {
            // The tap handler is removed before a collapse and added back only after an expand
            // finishes, so taps during a collapse do nothing.
            ui.statusBarFrame.setOnClickListener(null)
        }
        val startPercentage = ui.status.percentage
        val targetPercentage = if (expanded) 0f else 1f

        val panelAnimator = ValueAnimator.ofFloat(0f, 1f)
        panelAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                // animatedValue runs linearly from 0 to 1 and is eased here; for example,
                // collapsing from 0 gives a panel value equal to t.
                val t = decelerateStrongInterpolatorInstance.getInterpolation(panelAnimator.animatedValue as Float)
                updatePanel(interpolate(startPercentage, targetPercentage, t))
            }
        })

        panelAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                if (expanded) {
                    ui.statusBarFrame.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            onUserClickedCollapsedPanel()
                        }
                    })
                }
            }
        })
        panelAnimator.setDuration(200)
        animationQueue.enqueue(panelAnimator)
    }


    /**
     * Only a MainTabActivity host reacts, animating its toolbar color for the given visibility.
     */
    private fun notifyMainTab(visible: Boolean) {
        (lifecycleProvider.activityOrNull as? MainTabActivity)?.animateToolbarColor(visible)
    }
}
