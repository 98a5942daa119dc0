/*
 * Drives a lazily inflated e-bike panel through two phases, unlocking and riding, as states arrive
 * through updateState. An Unlocking state shows a spinning progress animation. The first Riding
 * state after it replays an unlock-success sequence before the riding layout appears. Later Riding
 * states rebuild the text fields and a one-second duration ticker. Flags keep each phase's setup
 * from running twice. Subscriptions live in one CompositeDisposable that is swapped out on each
 * clear, and reset returns everything to the hidden start. Clicks and vertical drags on the panel
 * go through toggleExpand, which slides between the expanded and collapsed layouts.
 */
package com.zallerex.mobikeapp.ebike.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.databinding.ViewStubProxy
import android.graphics.drawable.AnimationDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.zallerex.android.density
import com.zallerex.android.formatHoursMinutesSeconds
import com.zallerex.android.preferencesName
import com.zallerex.android.resources
import com.zallerex.android.graphics.ColorUtils
import com.zallerex.android.graphics.sized
import com.zallerex.infrastructure.basic.animation.AnimatorQueue
import com.zallerex.infrastructure.basic.animation.DecelerateStrongInterpolator
import com.zallerex.infrastructure.basic.animation.cancelTaggedAnimator
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.ServiceHolder
import com.zallerex.mobikeapp.app.ActivityServices
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.EBikeRidingState
import com.zallerex.mobikeapp.data.OperationType
import com.zallerex.mobikeapp.databinding.EbikeUnlockingAndRidingBinding
import com.zallerex.mobikeapp.ebike.util.EBikeDisplayUtils
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.ui.RideLocationRecorder
import com.zallerex.mobikeapp.ui.bikecommon.applyTipStyle
import com.zallerex.mobikeapp.ui.i18ncopy.formatCost
import com.zallerex.mobikeapp.ui.maintab.MainTabActivity
import com.zallerex.mobikeapp.ui.setTextWithNumbersInDinMedium
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.everySecond
import com.zallerex.rxjava.mainThreadScheduler
import com.zallerex.theme.ThemeColors
import com.zallerex.common.proto.FrontEnd
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import zallerex.android.common.services.ServiceLocator

/**
 * Delegates ActivityServices to activity, so members of that interface used here, such as
 * lifecycleProvider, resolve through it. onUserClickedCollapsedPanel is only invoked from the
 * collapsed-panel click listener, which startUnlockSuccessAnimation installs when expanded is
 * true.
 */
class EBikeRidingPanel(private val activity: ActivityServices,
                       private val proxy: ViewStubProxy,
                       private val onUserClickedCollapsedPanel: () -> Unit) : ActivityServices by activity, SplashConfigProvider {

    /**
     * Assigned only in bindViews on first inflation. reset, showUnlocking and showRiding call
     * bindViews first, so toggleExpand must not run before one of them has.
     */
    private lateinit var ui: EbikeUnlockingAndRidingBinding
    private var hasRidingState = false
    /**
     * Lets showUnlocking build the unlocking look only once per unlock. showRiding reads it to
     * choose between the success transition and the plain riding layout, then clears it.
     */
    private var isUnlockingShown = false
    /**
     * Passed as expanded to startUnlockSuccessAnimation and checked in showRiding; reset sets it
     * to false.
     */
    private var isRidingAnimated = false
    /**
     * Holds the unlocking spinner set so cancelAnimator can stop it when riding starts, when
     * unlock is cancelled or on reset.
     */
    private var currentAnimator: Animator? = null
    /**
     * Dismissed whenever clearSubscriptions runs with clearDialog true.
     */
    private var dialog: android.support.v7.app.a? = null
    /**
     * Holds the y of the last ACTION_DOWN until ACTION_UP overwrites it with the drag distance.
     */
    private var dragOffset: Float = 0f
    /**
     * Filled from ViewConfiguration in setupTouchListener; a drag no longer than this is ignored.
     */
    private var touchSlop: Int = 0
    /**
     * Kept so toggleExpand can ignore new requests while a slide is still running.
     */
    private var slideAnimator: ObjectAnimator? = null
    /**
     * Minus 39 dp, rounded to whole pixels. At density 2: 39 * 2 + 0.5 = 78.5, which truncates to
     * 78, giving -78f. Status and bike number end at this shift in the riding layout.
     */
    private val collapsedOffset = -(1 * 39 * density + 0.5f).toInt().toFloat()
    /**
     * Both the unlocking spinner and the unlock-success sequence are handed to this queue through
     * enqueue.
     */
    private val animationHelper = AnimatorQueue()
    private val unlockingColor = ColorUtils.withAlpha(0x585C64, 1F)
    /**
     * 3000 ms, that is 3 s; only exposed through getUpdateIntervalMillis.
     */
    private val updateIntervalMillis = 3000L
    /**
     * A var because a disposed CompositeDisposable disposes anything added later.
     * clearSubscriptions therefore replaces it after disposing.
     */
    private var disposables = CompositeDisposable()
    private val longDurationShownPref = PreferenceDefaultSubject(preferencesName, "hasShownLongDurationForOrder", "",
            org.snailya.kotlinparsergenerator.d.h())

    /**
     * On first call, inflates the stub and binds it, then sets the static labels, colours and
     * listeners once. Whenever the stub was just inflated or the root is GONE, updates the main
     * tab and shows the root. So a state that arrives after reset hid the panel makes it visible
     * again.
     */
    private fun bindViews() {
        val needsInflate = !proxy.isInflated
        if (needsInflate) {
            proxy.viewStub?.inflate()
            ui = proxy.binding as EbikeUnlockingAndRidingBinding
            ui.layoutSection1?.label?.text = resources.getString(R.string.zallerex_ebike_can_ride)
            ui.layoutSection2?.label?.text = resources.getString(R.string.zallerex_ebike_riding_times)
            ui.layoutSection3?.label?.setTextColor(resources.getColor(R.color.cff9e9e9e))
            ui.layoutSection2?.label?.setTextColor(resources.getColor(R.color.cff9e9e9e))
            ui.layoutSection1?.label?.setTextColor(resources.getColor(R.color.cff9e9e9e))
            // Reads the current state from ServiceHolder at click time, not the riding passed to
            // showRiding. A Riding state with the discount operate type opens the discount guide;
            // anything else opens the user guide.
            ui.ebikeUseStandard.setOnClickListener {
                if (ServiceHolder.getInstance().currentEBikeState() is EBikeRidingState.Riding
                        && (ServiceHolder.getInstance().currentEBikeState() as EBikeRidingState.Riding).bikeInfo.operateType == OperationType.EBIKE_DISCOUNT_BIKE.value)
                    startActivity(ServiceLocator.getInstance().router().buildIntent(H5UrlBuilder.buildDiscountGuideUrl(), ""))
                else
                    startActivity(ServiceLocator.getInstance().router().buildIntent(H5UrlBuilder.buildUserGuideUrl(), ""))

            }
            // If the collapsed layout is visible this expands the panel (true); otherwise it
            // collapses it.
            ui.viewCollapsed.setOnClickListener {
                toggleExpand(ui.llCollapsed.visibility == View.VISIBLE)
            }
            // Runs inside the inflate branch, so the touch listener is installed once.
            setupTouchListener()
        }
        if (needsInflate || ui.root.visibility == View.GONE) {
            updateMainTab()
            setRootVisible(true)
        }
    }

    private fun setRootVisible(visible: Boolean) {
        if (visible)
            ui.root.visibility = View.VISIBLE
        else
            ui.root.visibility = View.GONE
    }

    /**
     * Calls bindViews first so ui is initialised even if no state ever arrived; this can inflate
     * and show the root only to hide it at the end. Clearing the flags makes the next Unlocking
     * rebuild its look from scratch. The spinner is then stopped, the dialog dismissed and all
     * subscriptions disposed.
     */
    fun reset() {
        bindViews()
        hasRidingState = false
        isUnlockingShown = false
        isRidingAnimated = false
        cancelAnimator()
        clearSubscriptions(true)
        updateMainTab()
        if (ui.root.visibility == View.VISIBLE) {
            setRootVisible(false)
        }
    }

    private fun cancelAnimator() {
        currentAnimator?.cancel()
        currentAnimator = null
    }

    /**
     * An Unlocking state clears subscriptions and the dialog before showUnlocking. A Riding state
     * leaves that to showRiding, which keeps the dialog. Any other state only sets hasRidingState.
     */
    fun updateState(data: EBikeRidingState) {
        hasRidingState = true
        when (data) {
            is EBikeRidingState.Riding -> {
                showRiding(data)
            }
            is EBikeRidingState.Unlocking -> {
                clearSubscriptions(true)
                showUnlocking(data)
            }
        }
    }

    private fun showUnlocking(unlocking: EBikeRidingState.Unlocking) {
        bindViews()
        // A missing bikeInfo hides the root, but the setup below still runs.
        if (unlocking.bikeInfo == null) {
            ui.root.visibility = View.GONE
        }
        // Only the first Unlocking after reset or riding resets every widget to the unlocking
        // look. Repeated Unlocking updates skip it, so the spinner is not restarted.
        if (!isUnlockingShown) {
            ui.llExpand.visibility = View.VISIBLE
            ui.llCollapsed.visibility = View.GONE
            // Removes the collapsed-panel callback that an earlier unlock-success sequence may
            // have installed.
            ui.collapsedPanel.setOnClickListener(null)
            ui.root.cancelTaggedAnimator()
            isUnlockingShown = true
            ui.ebikeBikeNo.visibility = View.GONE
            ui.ebikeUseStandard.visibility = View.GONE
            setDiscountVisible(false)
            ui.progress.alpha = 1f
            ui.progress.showProgress = true
            ui.unlockingTip.alpha = 1f
            ui.ridingInfo.percentage = 0f
            ui.status.text = resources.getString(R.string.zallerex_unlocking_new)
            ui.status.translationX = 0f
            ui.status.translationY = 0f
            ui.llEbikeBikeNo.translationX = 0f
            ui.progress.setImageDrawable(null)
            ui.root.setBackgroundColor(ThemeColors.WHITE)
            ui.status.setTextColor(unlockingColor)

            // Progress eases from 0 to 0.9 over 30 s, so it never fills on its own;
            // createUnlockProgressAnimator takes it to 1. Rotation turns 360 degrees every 625 ms,
            // and repeatCount -1 (ValueAnimator.INFINITE) repeats it until cancelled.
            currentAnimator = AnimatorSet().apply {
                playTogether(listOf(
                        ObjectAnimator.ofFloat(ui.progress, "unlockProgress", 0f, 0.9f).setDuration(30 * 1000L).apply {
                            interpolator = DecelerateInterpolator(2F)
                        },
                        ObjectAnimator.ofFloat(ui.progress, "unlockRotation", 0f, 360f).setDuration(625L).apply {
                            interpolator = LinearInterpolator()
                            repeatCount = -1
                        }))
            }
            // currentAnimator was just assigned, so the fallback set is only there for the
            // nullable type.
            animationHelper.enqueue(currentAnimator ?: AnimatorSet())
        }
    }

    fun getUpdateIntervalMillis() = updateIntervalMillis

    /**
     * Pass false to keep the dialog while still dropping every timer and location subscription.
     */
    private fun clearSubscriptions(clearDialog: Boolean = true) {
        if (clearDialog) {
            dialog?.dismiss()
        }
        disposables.dispose()
        disposables = CompositeDisposable()
    }


    /**
     * Runs on every Riding update. It drops the previous subscriptions, keeping the dialog, and
     * rebuilds all fields and both subscriptions from the new state.
     */
    private fun showRiding(riding: EBikeRidingState.Riding) {
        bindViews()
        clearSubscriptions(false)
        if (!hasRidingState || !isUnlockingShown) {
        }
        ui.ebikeBikeNo.text = resources.getString(R.string.zallerex_nearby_unlock_dialog_content, riding.bikeInfo.id)
        // The first Riding after an unlock plays the success sequence. It hides the bike number,
        // guide button and discount labels, which expandPanel's onAnimationStart reveals later.
        // Otherwise the riding layout is set directly in its final form.
        if (isUnlockingShown) {
            isUnlockingShown = false
            cancelAnimator()
            startUnlockSuccessAnimation(isRidingAnimated, riding)
            ui.ebikeBikeNo.visibility = View.GONE
            ui.ebikeUseStandard.visibility = View.GONE
            setDiscountVisible(false)
        } else {
            ui.ebikeBikeNo.visibility = View.VISIBLE
            ui.ebikeUseStandard.visibility = View.VISIBLE
            setDiscountVisible(riding.bikeInfo.operateType == OperationType.EBIKE_DISCOUNT_BIKE.value)
            ui.status.text = resources.getString(R.string.zallerex_riding_new)
            ui.progress.alpha = 0f
            ui.unlockingTip.alpha = 0f
            // Without the animated path, the riding info is shown in full at once on a white
            // background.
            if (!isRidingAnimated) {
                ui.ridingInfo.percentage = 1f
                ui.root.setBackgroundColor(ThemeColors.WHITE)
                ui.status.setTextColor(unlockingColor)
            }
            // The same final shift that expandPanel reaches at fraction 1, so both paths end in
            // the same position.
            ui.status.translationX = collapsedOffset
            ui.llEbikeBikeNo.translationX = collapsedOffset
        }

        // The buttons are hidden for BikeType.SPOCK and nothing in this class shows them again.
        if (riding.bikeInfo.type == BikeType.SPOCK) {
            ui.layoutButtons.visibility = View.GONE
        }
        // Each locationTracker emission rewrites the mileage from bikeInfo.batteryInfo, falling
        // back to 10 when it is null.
        disposables += lifecycleProvider.beforeDestroy(RideLocationRecorder.locationTracker
                .subscribe {
                    ui.layoutSection1?.label?.text = resources.getString(R.string.zallerex_ebike_can_ride)
                    ui.layoutSection1?.meter?.setTextWithNumbersInDinMedium(resources.getString(R.string.zallerex_spock_mileage, riding.bikeInfo.batteryInfo?.remainMileagePurepower ?: 10))
                    ui.tvEbikeCanRun.setTextWithNumbersInDinMedium(resources.getString(R.string.zallerex_spock_mileage, riding.bikeInfo.batteryInfo?.remainMileagePurepower ?: 10))
                })

        // startWith(-1) gives an immediate first value of -1 + 1 + correctedTime, which is exactly
        // correctedTime, before the first tick. With correctedTime 125, 125 seconds are formatted
        // at once and later ticks count upward from there.
        val correctedTime = riding.duration.correctedTime()
        disposables += lifecycleProvider.beforeDestroy(everySecond(mainThreadScheduler()).startWith(-1L)
                .map { it + 1 + correctedTime }
                .subscribe { dur ->
                    val stage = lifecycleProvider.lifecycleStage.value
                    // Ticks during an inactive stage are dropped. The next active tick still shows
                    // the right value because each value is computed from the start, not
                    // incremented.
                    if (stage != null && stage.isActive()) {
                        ui.layoutSection2?.meter?.setTextWithNumbersInDinMedium(formatHoursMinutesSeconds(dur))
                        ui.tvEbikeDuration.setTextWithNumbersInDinMedium(formatHoursMinutesSeconds(dur))
                    }
                })

        // Sets the mileage at once, preferring riding.spock, then battery info, then 10. Later
        // location emissions overwrite it using battery info only.
        if (BikeType.SPOCK == riding.bikeInfo.type) {

            ui.layoutSection1?.label?.text = resources.getString(R.string.zallerex_ebike_can_ride)
            ui.layoutSection1?.meter?.setTextWithNumbersInDinMedium(resources.getString(R.string.zallerex_spock_mileage,
                    riding.spock?.remainMileagePurepower ?: riding.bikeInfo.batteryInfo?.remainMileagePurepower ?: 10))
            ui.tvEbikeCanRun.setTextWithNumbersInDinMedium(resources.getString(R.string.zallerex_spock_mileage,
                    riding.spock?.remainMileagePurepower ?: riding.bikeInfo.batteryInfo?.remainMileagePurepower ?: 10))
        }
        // For BikeType.SPOCK, shows costText when it is non-empty and otherwise the cost formatted
        // with one fraction digit.
        ui.layoutSection3?.let {
            val priceRuleTag = it.label
            priceRuleTag.applyTipStyle()
            if (riding.bikeInfo.type == BikeType.SPOCK) {
                it.meter.setTextWithNumbersInDinMedium(
                        if (riding.costText.isNullOrEmpty()) formatCost(riding.cost, true, fractionDigits = 1)
                        else riding.costText ?: "")
                // The label view is reused across updates, so each branch resets every property
                // the other one sets: text, colour, size, icon, listener and background.
                if (riding.packageInfo.isNullOrEmpty()) {
                    it.label.text = resources.getString(R.string.zallerex_ebike_riding_price)
                    it.label.setTextColor(resources.getColor(R.color.cff9e9e9e))
                    it.label.textSize = 14f
                    // The rule icon is 12 dp square; at density 3 that is 36.5, truncated to 36
                    // px.
                    it.label.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.bt_rule).sized(
                            (12 * density + 0.5f).toInt(),
                            (12 * density + 0.5f).toInt()
                    ), null)
                    it.label.background = null
                    it.label.setOnClickListener {
                        EventReporter.trackPageEvent("PRICING_RULES_BUTTON",
                                FrontEnd.PageName.SPOCK_RIDING_PAGE,
                                FrontEnd.PageType.FULL_PAGE,
                                buttonId = "PRICING_RULES_BUTTON",
                                entityId = riding.orderId,
                                entityType = FrontEnd.EntityType.BUTTON,
                                bizType = FrontEnd.BizType.SPOCK,
                                bikeID = riding.bikeInfo.id
                        )
                        activity.startActivity(BaseWebViewActivity.createIntent("", H5UrlBuilder.buildSpockPriceRuleUrl()))
                    }
                } else {
                    priceRuleTag.text = riding.packageInfo ?: ""
                    priceRuleTag.setTextColor(resources.getColor(R.color.white))
                    priceRuleTag.textSize = 12f
                    priceRuleTag.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    priceRuleTag.setOnClickListener(null)
                    priceRuleTag.setBackgroundResource(R.drawable.bg_corner_price_label)
                }
            }
        }
        // A missing battery info uses index 0.
        ui.ivBatteryRemain.setImageResource(EBikeDisplayUtils.getEbikeBatteryDrawable(riding.bikeInfo.batteryInfo?.batteryPowerIndex ?: 0))
    }

    /**
     * resId must name an AnimationDrawable, otherwise the cast throws ClassCastException.
     */
    private fun showAnimationDrawable(resId: Int) {
        val animationDrawable = resources.getDrawable(resId) as AnimationDrawable
        ui.progress.setImageDrawable(animationDrawable)
        animationDrawable.start()
    }

    /**
     * Stops the spinner and all subscriptions and dismisses the dialog. isUnlockingShown and the
     * views are left as they are.
     */
    fun cancelUnlock() {
        clearSubscriptions(true)
        cancelAnimator()
    }

    /**
     * With one value, the progress animator runs from the current progress to 1 over 300 ms.
     * Rotation advances 172.8 degrees beyond the rotation read when this is built. On end, the
     * progress ring is switched off and the rotation reset to 0.
     */
    private fun createUnlockProgressAnimator(): Animator {
        val progressAnimator = ObjectAnimator.ofFloat(ui.progress, "unlockProgress", 1f).setDuration(300L).apply {
            interpolator = LinearInterpolator()
        }
        val rotationAnimator = ObjectAnimator.ofFloat(ui.progress, "unlockRotation",
                ui.progress.unlockRotation + 172.8F).setDuration(300L).apply {
            interpolator = LinearInterpolator()
        }
        return AnimatorSet().apply {
            playTogether(listOf(progressAnimator, rotationAnimator))
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    ui.progress.showProgress = false
                    ui.progress.unlockRotation = 0f
                }
            })
        }
    }

    /**
     * Plays three steps one after another: finishing the progress (300 ms), the success frame
     * animation (800 ms) and the panel transition (250 ms), 1350 ms in all.
     * ServiceHolder.onUnlockSuccessShown is called when the second step ends.
     */
    private fun startUnlockSuccessAnimation(expanded: Boolean, riding: EBikeRidingState.Riding) {
        val animationFullExpand = createUnlockProgressAnimator()
        if (expanded) {
            ui.collapsedPanel.setOnClickListener {
                onUserClickedCollapsedPanel()
            }
        }
        val unlockingToSuccess = ValueAnimator.ofFloat(0f, 1f)
        unlockingToSuccess.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                ui.status.setText(R.string.zallerex_unlock_success)
                showAnimationDrawable(R.drawable.home_unlock_to_success)
            }

            override fun onAnimationEnd(animation: Animator?) {
                ServiceHolder.getInstance().onUnlockSuccessShown()
            }
        })
        unlockingToSuccess.duration = 800
        val expandPanel = ValueAnimator.ofFloat(0f, 1f)
        expandPanel.addUpdateListener {
            // At fraction 1 the interpolated value is 1, so the spinner and tip fade to alpha 0
            // and the status and bike number reach collapsedOffset.
            val deceleratedValue = DecelerateStrongInterpolator.getInterpolation(it.animatedFraction)
            ui.progress.alpha = 1 - deceleratedValue
            ui.unlockingTip.alpha = 1 - deceleratedValue
            ui.status.translationX = collapsedOffset * deceleratedValue
            ui.llEbikeBikeNo.translationX = collapsedOffset * deceleratedValue
            // When expanded is false the riding info grows in; when it is true the background
            // fades instead.
            if (!expanded) {
                ui.ridingInfo.percentage = deceleratedValue
                ui.ridingInfo.alpha = deceleratedValue
            }
            if (expanded) {
                updateBackgroundAlpha(1 - deceleratedValue)
            }
        }
        expandPanel.duration = 250
        // Switches to the riding text and reveals the views that showRiding hid, once the success
        // step has ended.
        expandPanel.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                ui.status.text = resources.getString(R.string.zallerex_riding_new)
                ui.ebikeBikeNo.visibility = View.VISIBLE
                ui.ebikeUseStandard.visibility = View.VISIBLE
                setDiscountVisible(riding.bikeInfo.operateType == OperationType.EBIKE_DISCOUNT_BIKE.value)
            }
        })

        val animators = listOf(animationFullExpand, unlockingToSuccess, expandPanel)
        val unlockSuccessAnimation = AnimatorSet().apply {
            playSequentially(animators)
        }
        animationHelper.enqueue(unlockSuccessAnimation)
    }

    /**
     * percentage runs from 1 to 0 as expandPanel advances, so the ratio passed to blend runs from
     * 0 to 1.
     */
    private fun updateBackgroundAlpha(percentage: Float) {
        val color = ColorUtils.blend(ThemeColors.WHITE, ColorUtils.withAlpha(0xF4F5F7, 0.85F), 1 - percentage)
        ui.root.setBackgroundColor(color)
    }

    /**
     * Only acts when the hosting activity is a MainTabActivity, and then always passes false.
     */
    private fun updateMainTab() {
        val activity = lifecycleProvider.activityOrNull as? MainTabActivity
        activity?.switchToG2Version(false)
    }

    /**
     * The discount labels and the battery icon exclude each other, and the guide button text
     * changes to match.
     */
    private fun setDiscountVisible(isVisible: Boolean) {
        if (isVisible) {
            ui.tvDiscountExpand.visibility = View.VISIBLE
            ui.tvDiscountCollapsed.visibility = View.VISIBLE
            ui.ivBatteryRemain.visibility = View.GONE
            ui.ebikeUseStandard.text = resources.getString(R.string.zallerex_ebike_discount_use_rule)
        } else {
            ui.tvDiscountExpand.visibility = View.GONE
            ui.tvDiscountCollapsed.visibility = View.GONE
            ui.ivBatteryRemain.visibility = View.VISIBLE
            ui.ebikeUseStandard.text = resources.getString(R.string.zallerex_ebike_riding_use_standard)
        }
    }

    /**
     * Returning true from ACTION_DOWN is what lets the root receive the ACTION_UP. A downward drag
     * (positive) expands the panel and an upward one collapses it. With down at 400 and up at 460,
     * the distance 60 beats a slop of, say, 24, so toggleExpand(true) runs.
     */
    private fun setupTouchListener() {
        val configuration = ViewConfiguration.get(activity.lifecycleProvider.activity)
        touchSlop = configuration.scaledTouchSlop
        ui.root.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    dragOffset = event.y
                }
                MotionEvent.ACTION_UP -> {
                    // on release, dragOffset becomes the vertical distance travelled since ACTION_DOWN
                    dragOffset = event.y - dragOffset
                    if (Math.abs(dragOffset) > touchSlop) {
                        toggleExpand(dragOffset > 0)
                    }
                }
            }
            true
        }
    }

    /**
     * show true expands the panel and false collapses it. The call does nothing if the panel is
     * already in that state or a slide is running. Expanding slides the root from -llExpand.height
     * to 0. Collapsing slides it from 0 to 64 dp minus that height; with height 600 at density 2
     * this is 128 - 600 = -472.
     */
    fun toggleExpand(show: Boolean) {
        if (ui.llExpand.visibility == View.VISIBLE && show)
            return
        if (ui.llExpand.visibility != View.VISIBLE && !show)
            return
        if (slideAnimator != null && slideAnimator!!.isRunning)
            return
        slideAnimator = ObjectAnimator.ofFloat(ui.root, "translationY", if (show) -ui.llExpand.height.toFloat() else 0F, if (show) 0F else ((64 * density + 0.5f).toInt().toFloat() - ui.llExpand.height))
        slideAnimator?.duration = 500
        slideAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // The other layout is hidden only when the slide ends, and translationY goes back to 0
            // so the shorter layout sits in place.
            override fun onAnimationEnd(animation: Animator?) {
                if (!show) {
                    ui.llExpand.visibility = View.GONE
                    ui.root.translationY = 0F
                } else {
                    ui.llCollapsed.visibility = View.GONE
                    ui.root.translationY = 0F
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            // Making the target layout visible at start keeps both layouts on screen during the
            // slide.
            override fun onAnimationStart(animation: Animator?) {
                if (!show)
                    ui.llCollapsed.visibility = View.VISIBLE
                else
                    ui.llExpand.visibility = View.VISIBLE
            }

        })
        slideAnimator?.start()
    }

    companion object {
        /**
         * 3 * 3600 = 10800 seconds, that is three hours.
         */
        private var longDurationSeconds = 3L * 3600
    }
}
