/*
 * Runs the e-scooter unlock and riding panel, which is inflated lazily from a view stub.
 * onRidingStateChanged routes each riding state: Unlocking starts a spinner, Riding switches to
 * the riding layout (animated or directly), and any other state only clears subscriptions.
 * resetPanel hides the panel and clears its flags. ensureBound must run before any access to ui,
 * because it inflates the stub and assigns the lateinit binding. Animator sets go through one
 * AnimatorQueue, and the duration ticker lives in a CompositeDisposable that is swapped out on
 * each reset. A vertical swipe, or a tap on the collapsed view, slides between the expanded and
 * collapsed layouts.
 */
package com.zallerex.mobikeapp.escooter.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.databinding.ViewStubProxy
import android.graphics.drawable.AnimationDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.zallerex.android.appResources
import com.zallerex.android.getDensity
import com.zallerex.android.graphics.blend
import com.zallerex.android.graphics.withAlpha
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.basic.animation.AnimatorQueue
import com.zallerex.infrastructure.basic.animation.cancelTaggedAnimator
import com.zallerex.infrastructure.basic.animation.getDecelerateStrongInterpolator
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.EScooterRidingApiHolder
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.EScooterRidingState
import com.zallerex.mobikeapp.databinding.EbikeUnlockingAndRidingBinding
import com.zallerex.mobikeapp.ebike.util.EBikeDisplayUtils
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.ui.setTextWithNumbersInDinMedium
import com.zallerex.mobikeapp.ui.bikecommon.RedPacketTextHelper
import com.zallerex.mobikeapp.ui.maintab.MainTabActivity
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.zallerex.rxjava.intervalSeconds
import com.zallerex.rxjava.mainThreadScheduler
import com.zallerex.theme.ThemeColors
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import kotlin.math.abs

/**
 * Delegates ModalHost to the host, so calls such as startActivity and lifecycleProvider resolve
 * against it. onUserClickedCollapsedPanel runs when the status bar is tapped after a transition
 * that keeps the panel collapsed.
 */
class EScooterUnlockPanel(
    internal val activity: ModalHost,
    private val proxy: ViewStubProxy,
    private val onUserClickedCollapsedPanel: () -> Unit
) : ModalHost by activity, SplashConfigProvider {

    /**
     * Assigned only in ensureBound on first inflation. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var ui: EbikeUnlockingAndRidingBinding

    private var stateReceived = false
    /**
     * True while the unlocking layout and spinner are up. showUnlocking does nothing more when it
     * is set, and showRiding uses it to choose the animated transition over a direct switch.
     */
    private var unlockingExpanded = false
    /**
     * Passed to animateToRiding as keepCollapsed. When it is false, the direct riding path resets
     * ridingInfo to full and the background to white.
     */
    private var successShown = false
    private var dialog: AlertDialog? = null

    /**
     * This is 39 dp rounded to whole pixels and negated. For example, density 3.0 gives
     * -(117.5).toInt() = -117 px. Status text and bike number sit shifted left by this amount in
     * riding mode.
     */
    private val slideDistance = -(getDensity() * 39 + 0.5f).toInt().toFloat()
    /**
     * Fully opaque colour used for the status text in both the unlocking and riding layouts.
     */
    private val unlockColor = withAlpha(0x585C64, 1.0f)

    /**
     * Both the unlocking spinner set and the riding transition set are handed to this queue rather
     * than started directly.
     */
    private val animationRunner = AnimatorQueue()
    /**
     * Kept so cancelUnlockAnimator can stop the infinitely repeating rotation when riding starts
     * or the panel resets.
     */
    private var unlockAnimator: Animator? = null

    /**
     * Holds the ACTION_DOWN y position until ACTION_UP.
     */
    private var touchY = 0f
    private var touchSlop = 0
    private var slideAnimator: ObjectAnimator? = null

    /**
     * A var because resetSubscriptions replaces it. A disposed CompositeDisposable immediately
     * disposes anything added to it later.
     */
    private var disposables = CompositeDisposable()

    /**
     * ensureBound makes the root visible if it was gone, so the check below then hides it again.
     * After a reset the root is gone and all three flags are false.
     */
    fun resetPanel() {
        ensureBound()
        stateReceived = false
        unlockingExpanded = false
        successShown = false
        cancelUnlockAnimator()
        // Passing true also dismisses any open dialog.
        resetSubscriptions(true)
        dismissMainTab()
        if (ui.root.visibility == View.VISIBLE) {
            setRootVisible(false)
        }
    }

    /**
     * Unlocking clears the ticker and dialog before showing the spinner. Riding keeps the dialog,
     * because showRiding resets with false. Any other state clears subscriptions and the dialog
     * and logs a failure, leaving the views untouched.
     */
    fun onRidingStateChanged(data: EScooterRidingState) {
        stateReceived = true
        when (data) {
            is EScooterRidingState.Unlocking -> {
                resetSubscriptions(true)
                showUnlocking(data)
                EventReporter.trackEscooterUnlockLoading(data.bikeInfo?.id)
            }
            is EScooterRidingState.Riding -> {
                showRiding(data)
                EventReporter.trackEscooterEvent(
                    "SCAN_LOADING_RESPONSE",
                    FrontEnd.PageName.ESCOOTER_UNLOCK_LOADING_PAGE,
                    status = "SUCCESS",
                    bizType = FrontEnd.BizType.ESCOOTER,
                    bikeId = data.bikeInfo?.id,
                    orderNo = data.orderId
                )
            }
            else -> {
                resetSubscriptions(true)
                EventReporter.trackEscooterEvent(
                    "SCAN_LOADING_RESPONSE",
                    FrontEnd.PageName.ESCOOTER_UNLOCK_LOADING_PAGE,
                    status = "FAIL",
                    bizType = FrontEnd.BizType.ESCOOTER
                )
            }
        }
    }

    /**
     * Inflation and listener wiring happen only the first time. Later calls just re-show the root
     * if it is GONE.
     */
    private fun ensureBound() {
        val wasUnbound = !proxy.isInflated
        if (wasUnbound) {
            proxy.viewStub?.inflate()
            // The proxy exposes a generic binding, so the cast to the concrete binding type is
            // needed here.
            ui = proxy.binding as EbikeUnlockingAndRidingBinding

            ui.layoutSection1?.label?.text = appResources().getString(R.string.zallerex_escooter_can_ride_distance)
            ui.layoutSection2?.label?.text = appResources().getString(R.string.zallerex_escooter_can_ride_time)

            ui.layoutSection3?.label?.setTextColor(appResources().getColor(R.color.cff9e9e9e))
            ui.layoutSection2?.label?.setTextColor(appResources().getColor(R.color.cff9e9e9e))
            ui.layoutSection1?.label?.setTextColor(appResources().getColor(R.color.cff9e9e9e))

            // The usage guide opens only while the current state is Riding. Taps in any other
            // state do nothing.
            ui.ebikeUseStandard.setOnClickListener {
                val state = EScooterRidingApiHolder.get().currentState()
                if (state is EScooterRidingState.Riding) {
                    startActivity(BaseWebViewActivity.createIntent("", H5UrlBuilder.buildEscooterEduLongUrl()))
                    EventReporter.trackPageEvent(
                        "RIDING_HOW_TO_USE_BUTTON",
                        FrontEnd.PageName.ESCOOTER_RIDING_PAGE,
                        entityType = FrontEnd.EntityType.BUTTON,
                        orderNo = state.orderId,
                        bizType = FrontEnd.BizType.ESCOOTER,
                        bikeId = state.bikeInfo?.id
                    )
                }
            }

            ui.viewCollapsed.setOnClickListener {
                // Expands when the collapsed layout is visible, otherwise collapses.
                slideExpandPanel(ui.llCollapsed.visibility == View.VISIBLE)
            }

            setupTouchListener()
        }

        // Each time the panel becomes visible, the main tab toolbar theme is also set with
        // setToolbarTheme(false).
        if (wasUnbound || ui.root.visibility == View.GONE) {
            dismissMainTab()
            setRootVisible(true)
        }
    }

    private fun showUnlocking(data: EScooterRidingState.Unlocking) {
        ensureBound()

        // A missing bikeInfo hides the root, but the unlocking views are still reset below if not
        // already expanded.
        if (data.bikeInfo == null) {
            ui.root.visibility = View.GONE
        }

        // Repeated Unlocking states while already expanded leave the running spinner alone instead
        // of restarting it.
        if (unlockingExpanded) return

        ui.llExpand.visibility = View.VISIBLE
        ui.llCollapsed.visibility = View.GONE
        ui.statusBar.setOnClickListener(null)
        ui.root.cancelTaggedAnimator()
        unlockingExpanded = true
        ui.ebikeBikeNo.visibility = View.GONE
        ui.ebikeUseStandard.visibility = View.GONE
        showStandardUsageHint(false)
        ui.progress.alpha = 1f
        ui.progress.showProgress = true
        ui.unlockingTip.alpha = 1f
        ui.ridingInfo.percentage = 0f
        ui.status.text = appResources().getString(R.string.zallerex_unlocking_new)
        ui.status.translationX = 0f
        ui.status.translationY = 0f
        ui.llEbikeBikeNo.translationX = 0f
        ui.progress.setImageDrawable(null)
        ui.root.setBackgroundColor(ThemeColors.WHITE)
        ui.status.setTextColor(unlockColor)

        // Progress eases to 0.9 over 30 s and never reaches full on its own;
        // createCompletionAnimator finishes the rest when riding arrives. Rotation turns 360°
        // every 625 ms and repeats indefinitely.
        val progressAnim = ObjectAnimator.ofFloat(ui.progress, "unlockProgress", 0f, 0.9f).setDuration(30L * 1000).apply {
            interpolator = DecelerateInterpolator(2.0f)
        }
        val rotateAnim = ObjectAnimator.ofFloat(ui.progress, "unlockRotation", 0f, 360f).setDuration(625).apply {
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
        }
        val set = AnimatorSet()
        set.playTogether(listOf(progressAnim, rotateAnim))
        unlockAnimator = set
        animationRunner.enqueue(unlockAnimator ?: AnimatorSet())
    }

    /**
     * resetSubscriptions(false) drops the previous duration ticker without dismissing the dialog.
     */
    private fun showRiding(data: EScooterRidingState.Riding) {
        ensureBound()
        resetSubscriptions(false)
        ui.ebikeBikeNo.text = data.bikeInfo?.id.orEmpty()

        // When arriving straight from the unlocking layout, the spinner stops and the animated
        // transition reveals the bike number and usage button as its shift step starts. Otherwise
        // the views jump directly to the riding layout.
        if (unlockingExpanded) {
            unlockingExpanded = false
            cancelUnlockAnimator()
            animateToRiding(successShown, data)
            ui.ebikeBikeNo.visibility = View.GONE
            ui.ebikeUseStandard.visibility = View.GONE
            showStandardUsageHint(false)
        } else {
            ui.ebikeBikeNo.visibility = View.VISIBLE
            ui.ebikeUseStandard.visibility = View.VISIBLE
            showStandardUsageHint(false)
            ui.status.text = appResources().getString(R.string.zallerex_escooter_riding_title)
            ui.progress.alpha = 0f
            ui.unlockingTip.alpha = 0f
            if (!successShown) {
                ui.ridingInfo.percentage = 1f
                ui.root.setBackgroundColor(ThemeColors.WHITE)
                ui.status.setTextColor(unlockColor)
            }
            // Applies the same offset the transition's shift step ends on.
            ui.status.setTranslationX(slideDistance)
            ui.llEbikeBikeNo.setTranslationX(slideDistance)
        }

        if (data.bikeInfo?.type == BikeType.E_SCOOTER) {
            ui.layoutButtons.visibility = View.GONE
        }

        // startWith(-1L) gives an immediate emission, which ElapsedTimeMapper maps to the base
        // value. With a base of 120, emissions -1, 0, 1 display 120, 121, 122. The subscription
        // goes into disposables so the next resetSubscriptions stops it.
        val elapsedMillis = data.duration.correctedTime()
        disposables += lifecycleProvider.beforeDestroy(
            intervalSeconds(mainThreadScheduler()).startWith(-1L).map(ElapsedTimeMapper(elapsedMillis)).subscribe(DurationConsumer(ui, this, data))
        )

        // Remaining mileage is truncated with toInt() before formatting.
        if (BikeType.E_SCOOTER == data.bikeInfo?.type) {
            ui.layoutSection1?.label?.setText(appResources().getString(R.string.zallerex_ebike_can_ride))
            ui.layoutSection1?.meter?.let {
                it.setTextWithNumbersInDinMedium(appResources().getString(R.string.zallerex_spock_mileage, data.remainMileage.toInt()))
            }
            ui.tvEbikeCanRun.setTextWithNumbersInDinMedium(appResources().getString(R.string.zallerex_spock_mileage, data.remainMileage.toInt()))
        }

        // The non-null assertion throws if layoutSection3 is absent from the binding.
        RedPacketTextHelper.applyTipStyle(ui.layoutSection3!!.label)
        ui.layoutSection3?.label?.setTextColor(appResources().getColor(R.color.cff9e9e9e))
        // The fee action is always built but is bound only for E_SCOOTER bikes.
        val feeDisplay = FeeDisplayAction(ui.layoutSection3!!, ui, this, data)
        if ((data.bikeInfo?.type ?: null) == BikeType.E_SCOOTER) {
            feeDisplay.bindFeeInfo()
        }

        // Missing battery info falls back to index 0.
        ui.ivBatteryRemain.setImageResource(EBikeDisplayUtils.getEbikeBatteryDrawable(data.bikeInfo?.batteryInfo?.batteryPowerIndex ?: 0))
    }

    private fun resetSubscriptions(clearDialog: Boolean) {
        if (clearDialog) dialog?.dismiss()
        disposables.dispose()
        disposables = CompositeDisposable()
    }

    private fun showStandardUsageHint(show: Boolean) {
        ui.tvDiscountExpand.visibility = View.GONE
        ui.tvDiscountCollapsed.visibility = View.GONE
        ui.ivBatteryRemain.visibility = View.VISIBLE
        ui.ebikeUseStandard.text = appResources().getString(R.string.zallerex_ebike_riding_use_standard)
    }

    private fun dismissMainTab() {
        (lifecycleProvider.activityOrNull as? MainTabActivity)?.setToolbarTheme(false)
    }

    private fun cancelUnlockAnimator() {
        unlockAnimator?.cancel()
        unlockAnimator = null
    }

    /**
     * Single-value ofFloat starts from the current property value. Progress goes to full and the
     * ring turns another 172.8°, both over 300 ms. At the end the ring is hidden and rotation
     * reset to 0.
     */
    private fun createCompletionAnimator(): Animator {
        val progressAnim = ObjectAnimator.ofFloat(ui.progress, "unlockProgress", 1f).setDuration(300L).apply {
            interpolator = LinearInterpolator()
        }
        val rotateAnim = ObjectAnimator.ofFloat(ui.progress, "unlockRotation", ui.progress.unlockRotation + 172.8f).setDuration(300L).apply {
            interpolator = LinearInterpolator()
        }

        val set = AnimatorSet()
        set.playTogether(listOf(progressAnim, rotateAnim))
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                ui.progress.showProgress = false
                ui.progress.unlockRotation = 0f
            }
        })
        return set
    }

    private fun startUnlockAnimation(resId: Int) {
        // The cast throws unless the resource is an AnimationDrawable.
        val animation = appResources().getDrawable(resId) as AnimationDrawable
        ui.progress.setImageDrawable(animation)
        animation.start()
    }

    /**
     * Plays three steps in order through the queue: ring completion, then an 800 ms step whose
     * start shows the success text and frame animation, then a 250 ms shift. With keepCollapsed,
     * ridingInfo is left untouched, the background blends instead, and a status-bar tap calls
     * onUserClickedCollapsedPanel.
     */
    private fun animateToRiding(keepCollapsed: Boolean, data: EScooterRidingState.Riding) {
        val fadeAnim = createCompletionAnimator()
        if (keepCollapsed) ui.statusBar.setOnClickListener { onUserClickedCollapsedPanel() }

        val textAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    ui.status.setText(R.string.zallerex_unlock_success)
                    startUnlockAnimation(R.drawable.home_unlock_to_success)
                }
            })
            duration = 800
        }

        val shiftAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                // At an eased fraction of 0.5, the ring and tip are half transparent. Text sits at
                // 0.5 × slideDistance, for example -58.5 px when slideDistance is -117.
                val fraction = getDecelerateStrongInterpolator().getInterpolation(it.animatedFraction)
                ui.progress.alpha = 1 - fraction
                ui.unlockingTip.alpha = 1 - fraction
                ui.status.translationX = fraction * slideDistance
                ui.llEbikeBikeNo.translationX = fraction * slideDistance
                if (!keepCollapsed) {
                    ui.ridingInfo.percentage = fraction
                    ui.ridingInfo.alpha = fraction
                }
                if (keepCollapsed) {
                    // The blend weight 1 - fraction runs from 1 down to 0 over the step.
                    ui.root.setBackgroundColor(blend(ThemeColors.WHITE, withAlpha(0xF4F5F7, 0.85f), 1 - fraction))
                }
            }
            duration = 250
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    ui.status.text = appResources().getString(R.string.zallerex_riding_new)
                    ui.ebikeBikeNo.visibility = View.VISIBLE
                    ui.ebikeUseStandard.visibility = View.VISIBLE
                    showStandardUsageHint(false)
                }
            })
        }

        val set = AnimatorSet()
        set.playSequentially(listOf(fadeAnim, textAnim, shiftAnim))
        animationRunner.enqueue(set)
    }

    private fun setRootVisible(visible: Boolean) {
        if (visible) ui.root.visibility = View.VISIBLE
        else ui.root.visibility = View.GONE
    }

    /**
     * Returning true consumes every touch on the root so that ACTION_UP arrives. A vertical move
     * beyond the system touch slop expands on a downward drag and collapses on an upward one.
     */
    private fun setupTouchListener() {
        val viewConfig = ViewConfiguration.get(activity.lifecycleProvider.activity)
        touchSlop = viewConfig.scaledTouchSlop
        ui.root.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> touchY = event.y
                    MotionEvent.ACTION_UP -> {
                        // touchY now holds the vertical drag distance
                        touchY = event.y - touchY
                        if (abs(touchY) > touchSlop) {
                            slideExpandPanel(touchY > 0)
                        }
                    }
                }
                return true
            }
        })
    }

    /**
     * Expanding animates translationY from minus the expanded height to 0. Collapsing goes from 0
     * to 64 dp minus that height; for example, height 600 px at density 2 gives 128 - 600 = -472
     * px. The target layout appears at start, the other is hidden at end, and translation returns
     * to 0.
     */
    fun slideExpandPanel(expand: Boolean) {
        // && binds tighter than ||, so this returns when the panel is already in the requested
        // state.
        if (expand && ui.llExpand.visibility == View.VISIBLE || !expand && ui.llExpand.visibility != View.VISIBLE) return
        // A slide still running blocks a new one, so rapid swipes are ignored until it ends.
        if (slideAnimator == null || slideAnimator?.isRunning == false) {
            slideAnimator = ObjectAnimator.ofFloat(ui.root, "translationY", if (expand) -ui.llExpand.height.toFloat() else 0f, if (!expand) (64 * getDensity() + 0.5f).toInt() - ui.llExpand.height.toFloat() else 0f)
            slideAnimator?.setDuration(500)
            slideAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    if (!expand) {
                        ui.llCollapsed.visibility = View.VISIBLE
                    } else {
                        ui.llExpand.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    if (!expand) {
                        ui.llExpand.visibility = View.GONE
                        ui.root.translationY = 0f
                    } else {
                        ui.llCollapsed.visibility = View.GONE
                        ui.root.translationY = 0f
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
            })
            slideAnimator?.start()
            // A pull-down event is logged for every started slide in either direction, but only
            // while riding.
            val state = EScooterRidingApiHolder.get().currentState()
            if (state is EScooterRidingState.Riding) {
                EventReporter.trackPageEvent(
                    "PULL_DOWN_BUTTON",
                    FrontEnd.PageName.ESCOOTER_RIDING_PAGE,
                    entityType = FrontEnd.EntityType.BUTTON,
                    orderNo = state.orderId,
                    bizType = FrontEnd.BizType.ESCOOTER,
                    bikeId = state.bikeInfo?.id
                )
            }
        }
    }
}
