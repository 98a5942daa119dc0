/*
 * Drives the e-bike bottom card. It inflates a view stub lazily, then fills the card for one of
 * two states: a bike the user may reserve (showReserved) or a running reservation with a countdown
 * (showReservationCountdown). Both entry points first call prepareForBooking, which styles the
 * views once, drops the subscriptions of the previous bind and pushes true to visibilitySubject.
 * Each bind then sets up the beep button, the battery label and a prize row. The prize row's text,
 * icon and click target depend on whether the bike's operateType is the discount type, and rows
 * expand or collapse through percentage layouts. Reserve, cancel and beep requests go through
 * ebikeApi and are tied to lifecycleProvider, and discount bikes can also open an onboarding guide
 * over the prize row and the tab view.
 */
package com.zallerex.mobikeapp.ebike.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.databinding.ViewStubProxy
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.app.hubert.guide.model.d
import com.zallerex.android.AppPreferences
import com.zallerex.android.DurationFormatter
import com.zallerex.android.app.MessageAction
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.density
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.android.graphics.roundedRectWithCorners
import com.zallerex.android.graphics.sized
import com.zallerex.android.os.MainThread
import com.zallerex.android.appResources
import com.zallerex.android.setVisibleOrGone
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.basic.SimpleHeightPercentageLayout
import com.zallerex.infrastructure.basic.animation.decelerateStrongInterpolator
import com.zallerex.infrastructure.basic.animation.startTaggedAnimator
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.theme.ThemeColors
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.SpockRepositoryHolder
import com.zallerex.mobikeapp.app.zallerexApp
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.AnnotatedTime
import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.OperationType
import com.zallerex.mobikeapp.databinding.EbikeSelectionInfoBinding
import com.zallerex.mobikeapp.ebike.api.ebikeApi
import com.zallerex.mobikeapp.ebike.util.EBikeDisplayUtils
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.ui.LoginGuards
import com.zallerex.mobikeapp.ui.home.PrizeCardView
import com.zallerex.mobikeapp.ui.i18ncopy.formatWithOptions
import com.zallerex.mobikeapp.ui.setTextWithNumbersInDinMedium
import com.zallerex.mobikeapp.ui.setTextWithNumbersInDinRegular
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.http.AdxInfo
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.everySecond
import com.zallerex.rxjava.mainScheduler
import com.zallerex.rxjava.plusAssign
import com.zallerex.theme.ThemeConstants
import com.squareup.picasso.RequestCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.v
import java.util.concurrent.TimeUnit
import zallerex.android.common.services.ServiceLocator

/**
 * 电单车底部Card的管理类
 * proxy: 卡片布局的ViewStub代理
 * tabView: 底部Tab控件，用于新手引导，可空
 */
class EbikeSelectionInfo(private val activity: ModalHost,
                         val parent: View,
                         private val proxy: ViewStubProxy,
                         private val tabView: View?,
                         private val callback: ClickCallback?) : ModalHost by activity {
    /**
     * Assigned only inside initUi on first inflation, which every show method reaches through
     * prepareForBooking; touching it before either show method throws for an uninitialized
     * lateinit property.
     */
    private lateinit var ui: EbikeSelectionInfoBinding
    /**
     * Shared by all instances and backed by AppPreferences.preferencesName, starting at 0 until
     * ReservationFlagAction sets it to 1.
     */
    companion object {
        //预约成功后记录，0-未展示；1-已展示
        private val reservingDialogShownPref = PreferenceDefaultSubject<Int>(AppPreferences.preferencesName,
                "reservingDialogShown", 0, org.snailya.kotlinparsergenerator.d.g())
    }

    /**
     * Decides whether animatePercentage runs an animator or sets the row height instantly.
     */
    private var animateChanges: Boolean = false

    /**
     * Holds the subscriptions of the current bind: countdown timer, location watch and beep
     * request. It is replaced rather than reused because a disposed CompositeDisposable
     * immediately disposes anything added to it later.
     */
    private var disposables = CompositeDisposable()

    /**
     * Starts at false; prepareForBooking emits true and hide emits false, and its current value
     * feeds animateChanges on the next bind.
     */
    val visibilitySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    private val beepRadius = 100 //响铃的有效半径
    /**
     * Gate for the beep button. It is cleared while a beep request or its animation runs, set
     * again by the cooldown runnable or the request's Throwable consumer, and overwritten on every
     * location fix by the distance check in bindBeepButton.
     */
    private var beepEnabled = true

    /**
     * Only emits false; it neither disposes the current subscriptions nor changes any view,
     * leaving the reaction to observers of visibilitySubject.
     */
    fun hide() {
        visibilitySubject.onNext(false)
    }

    /**
     * Inflates and styles only while the stub is not yet inflated, so later binds reuse the same
     * binding and the drawables set here.
     */
    private fun initUi() {
        if (!proxy.isInflated) {
            proxy.viewStub?.inflate()
            // The binding exists only after inflate, hence the cast right after it.
            ui = proxy.binding as EbikeSelectionInfoBinding

            // Corner radius is half the button's layout height, giving pill-shaped ends; for
            // example, a 40 px tall button gets 20 px corners.
            ui.reserve.setBackgroundDrawable(rippleRoundedRect(ThemeColors.grey7,
                    ThemeConstants.TRANSLUCENT_BLACK, ui.reserve.layoutParams.height / 2))

            // Only the first two corners are rounded, to 8 dp each; density * 8 + 0.5f rounds to
            // the nearest pixel, so density 2.75 gives 22.5, which truncates to 22.
            ui.address.setBackgroundDrawable(roundedRectWithCorners(ThemeColors.pageBackground,
                    intArrayOf((density * 8 + 0.5f).toInt(), (density * 8 + 0.5f).toInt(), 0, 0)))

            ui.beepFrame.setBackgroundDrawable(rippleRoundedRect(ThemeColors.lightGrey,
                    ThemeConstants.TRANSLUCENT_BLACK, ui.beepFrame.layoutParams.height / 2))


            // Registering a listener makes the root long-clickable, and returning false leaves the
            // long press unconsumed.
            ui.rootLayout.setOnLongClickListener { false }
        }
    }

    /**
     * Common first step of both show methods; the bikeInfo argument is not read here.
     */
    private fun prepareForBooking(bikeInfo: BikeInfo) {
        initUi();
        ui.label.visibility = View.VISIBLE
        // Clears any battery icon from an earlier bind; showReserved sets one again, while the
        // countdown state leaves it empty.
        ui.label.setCompoundDrawables(null, null, null, null)

        //丢弃上一次绑定的订阅
        disposables.dispose();
        disposables = CompositeDisposable();

        // Read before emitting true. If the card was hidden, the value is false and this bind sets
        // sizes instantly; if it was already visible, the changes animate.
        animateChanges = visibilitySubject.value ?: false
        visibilitySubject.onNext(true);
    }

    /**
     * The layout's flag mirrors animateChanges. Posting with zero delay starts the animator on a
     * later main-thread turn rather than inside the current bind.
     */
    private fun animatePercentage(layout: SimpleHeightPercentageLayout, percentage: Float, duration: Long) {
        layout.changePercentageBasedOnMeasurement = animateChanges
        if (animateChanges) {
            MainThread.postOnMainThreadDelayed(PercentageAnimationRunnable(layout, percentage, duration), 0L)
        } else {
            layout.percentage = percentage
        }
    }

    private fun animateAddressPercentage(percentage: Float) {
        // The address row animates over 250 ms; the divider and prize row animate over 200 ms.
        animatePercentage(ui.addressParent, percentage, 250L)
    }

    private fun animateDividerPercentage(percentage: Float) {
        animatePercentage(ui.dividerAndPrize, percentage, 200L)
    }

    private fun collapseAddress() {
        animateAddressPercentage(0f)
    }

    private fun collapseDivider() {
        animateDividerPercentage(0f)
    }

    /**
     * Binds the reservable state: address collapsed, title hidden, reserve button or discount tag,
     * battery label, prize row and reserve click.
     */
    fun showReserved(bikeInfo: BikeInfo) {
        prepareForBooking(bikeInfo);

        collapseAddress()
        ui.reserve.setText(R.string.zallerex_user_guard_reservation)

        ui.title.setVisibility(View.GONE)

        bindBeepButton(bikeInfo)


        // Discount bikes show tvDiscount in place of the reserve button, so exactly one of the two
        // is visible.
        ui.reserve.setVisibleOrGone(bikeInfo.operateType != OperationType.EBIKE_DISCOUNT_BIKE.value)
        ui.tvDiscount.setVisibleOrGone(bikeInfo.operateType == OperationType.EBIKE_DISCOUNT_BIKE.value)
        ui.title.setTextWithNumbersInDinRegular(appResources.getString(R.string.zallerex_nearby_unlock_dialog_content, bikeInfo.id)!!)

        //设置剩余可骑里程和电量图标
        bikeInfo.batteryInfo?.let {

            // Low-battery text appears only when batteryDisplayFlag is 0 and the bike is not a
            // discount bike. Any other flag, or any discount bike, shows the range from
            // remainMileagePurepower in dark text.
            if (it.batteryDisplayFlag == 0 && bikeInfo.operateType != OperationType.EBIKE_DISCOUNT_BIKE.value) {
                ui.label.setTextColor(appResources.getColor(R.color.main_app_color))
                ui.label.setTextWithNumbersInDinMedium(appResources.getString(R.string.zallerex_spock_battery_no_enough)!!)
            } else {
                ui.label.setTextColor(appResources.getColor(R.color.zallerex_ff212121))
                ui.label.setTextWithNumbersInDinMedium(appResources.getString(R.string.zallerex_spock_support_ride_distance, it.remainMileagePurepower)!!)
            }

            // Discount bikes get no battery icon in the end position; others get the level icon
            // from getBatteryIcon.
            ui.label.setCompoundDrawablesWithIntrinsicBounds(null, null
                    , if (bikeInfo.operateType == OperationType.EBIKE_DISCOUNT_BIKE.value) null else getBatteryIcon(it.batteryPowerIndex)
                    , null)
        }

        // Discount bikes take the prize title from the first BikeIcon ad entry with the same
        // operateType, or an empty string if none matches. Other bikes show the city start price
        // formatted with one fraction digit.
        val title = if (bikeInfo.operateType == OperationType.EBIKE_DISCOUNT_BIKE.value){
            zallerexApp.adxData().mapResources()[Placement.BikeIcon.code]?.infos?.firstOrNull {
                (it as AdxInfo).operateType == bikeInfo.operateType
            }?.title?:""
        }else {
            appResources.getString(R.string.zallerex_ebike_price_tips,
                    SpockRepositoryHolder.instance.currentConfig().spockCityConfigV2.startPrice.formatWithOptions(fractionDigits = 1))!!
        }
        // An empty rule later selects the ad-link listener and the icon layout in bindPrizeInfo
        // and showPrize; a non-empty one selects the price-rule page.
        val ruleTips = if (bikeInfo.operateType == OperationType.EBIKE_DISCOUNT_BIKE.value) "" else appResources.getString(R.string.zallerex_ebike_price_rule)!!
        bindPrizeInfo(bikeInfo, title, ruleTips)

        // Installed last, replacing any cancel listener that a countdown bind left on the same
        // button.
        bindReserveClick(bikeInfo)
    }

    /**
     * Taps are dropped when actionGuard disallows them; otherwise the tap is tracked and the
     * reserve call runs behind a progress dialog.
     */
    private fun bindReserveClick(bikeInfo: BikeInfo) {
        ui.reserve.setOnClickListener {
            if (!ServiceLocator.instance.actionGuard().isAllowed()) {
                return@setOnClickListener
            }

            EventReporter.trackPageEvent("BOOK_SPOCK_BUTTON",
                    FrontEnd.PageName.SPOCK_MAIN_PAGE,
                    FrontEnd.PageType.FULL_PAGE,
                    entityType = FrontEnd.EntityType.BUTTON,
                    bizType = FrontEnd.BizType.SPOCK,
                    entityId = bikeInfo.id
            )

            // Tied to the lifecycle only, not to disposables, so rebinding the card does not drop
            // a request already in flight. ReservationFlagAction and ReservationErrorConsumer are
            // passed along with it.
            lifecycleProvider.beforeDestroy(
                    ebikeApi.reserve(bikeInfo).blockByProgressDialog()
                            .a(ReservationFlagAction, ReservationErrorConsumer)
            )
        }
    }

    /**
     * Maps the battery level to a drawable through EBikeDisplayUtils and sizes it to 20 × 8 dp,
     * each side rounded to whole pixels.
     */
    private fun getBatteryIcon(batteryLevel: Int): Drawable {
        val resId = EBikeDisplayUtils.getEbikeBatteryDrawable(batteryLevel)
        return appResources.getDrawable(resId)!!.sized((density * 20 + 0.5f).toInt(), (density * 8 + 0.5f).toInt())
    }

    /**
     * Moves the shared flag from 0 to 1; a value already at 1 is left as is.
     */
    object ReservationFlagAction : Action {
        override fun run() {
            if (reservingDialogShownPref.value == 0) {
                reservingDialogShownPref.value = 1
            }
        }
    }

    object ReservationErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            // Uses showApiErrorUi with override502, unlike ApiErrorConsumer and BeepErrorConsumer,
            // which use showGeneralApiErrorUi.
            ErrorHandler.showApiErrorUi(e, override502 = true)
        }
    }

    /**
     * Binds the active-reservation state: the button turns into cancel, the prize row collapses
     * and the label counts down the time left.
     */
    fun showReservationCountdown(bike: BikeInfo, duration: AnnotatedTime) {
        prepareForBooking(bike);

        collapseAddress()
        ui.reserve.setText(R.string.zallerex_cancel)
        ui.label.setTextColor(appResources.getColor(R.color.zallerex_ff212121))
        ui.title.setTextColor(appResources.getColor(R.color.zallerex_ff212121))
        ui.title.setVisibility(View.VISIBLE)
        collapseDivider()

        bindBeepButton(bike)

        // Time left is the reservation timeout minus the reservation's corrected elapsed time, and
        // take below treats it as seconds; for example, 900 − 120 = 780.
        val endTime = ebikeApi.reservationTimeout() - duration.correctedTime()
        // startWith(-1) emits at once, so the label fills without waiting a second. Take ends the
        // stream after endTime seconds, and NonNegativeFilter drops any value below zero. With 780
        // the label shows 780, 779, 778 and so on.
        disposables += lifecycleProvider.beforeDestroy(
                everySecond(mainScheduler())
                        .startWith(-1L)
                        .take(endTime, TimeUnit.SECONDS, mainScheduler())!!
                        .map(RemainingTimeMapper(endTime))
                        .filter(NonNegativeFilter)
                        .subscribe { remaining ->
                            val stage = lifecycleProvider.lifecycleStage.value
                            // Label updates are skipped while the lifecycle stage is absent or
                            // inactive; the ticks keep running.
                            if (stage != null && stage.isActive()) {
                                ui.label.setTextWithNumbersInDinMedium(appResources.getString(R.string.zallerex_reservation)!! + " " + DurationFormatter.formatMinutesSeconds(remaining))
                            }
                        }
        )

        ui.title.setTextWithNumbersInDinRegular(appResources.getString(R.string.zallerex_nearby_unlock_dialog_content, bike.id)!!)

        //取消预约
        ui.reserve.setOnClickListener {
            // Same guard and tracking as reserving, but the cancel request only runs after the
            // user confirms the alert; the negative action carries no block.
            if (!ServiceLocator.instance.actionGuard().isAllowed()) {
                return@setOnClickListener
            }

            EventReporter.trackPageEvent("CANCEL_BOOK_SPOCK_BUTTON",
                    FrontEnd.PageName.SPOCK_MAIN_PAGE,
                    FrontEnd.PageType.FULL_PAGE,
                    entityType = FrontEnd.EntityType.BUTTON,
                    bizType = FrontEnd.BizType.SPOCK,
                    entityId = bike.id
            )
            modalUiProvider.showAlert(message = appResources.getString(R.string.zallerex_booking_cancel_message)!!,
                    positive = MessageAction(R.string.zallerex_ok) {
                        // Like the reserve request, this is bound to the lifecycle only.
                        // EmptyAction means success needs no handling here, and ApiErrorConsumer
                        // is passed for the Throwable.
                        lifecycleProvider.beforeDestroy(
                                ebikeApi.cancelReservation(bike).blockByProgressDialog()
                                        .a(EmptyAction, ApiErrorConsumer)
                        )
                    },
                    negative = MessageAction(R.string.zallerex_cancel))
        }
    }

    /**
     * Resets the beep views to the idle icon, installs the tap handler and subscribes to location
     * so that beepEnabled follows the bike's distance.
     */
    private fun bindBeepButton(bike: BikeInfo) {
        ui.beepFrame.setVisibility(View.VISIBLE)
        ui.beepIcon.setVisibility(View.VISIBLE)
        ui.beepAnim.setVisibility(View.INVISIBLE)
        ui.beepAnim.d()

        ui.beepIcon.setOnClickListener {
            if (!ServiceLocator.instance.actionGuard().isAllowed()) {
                return@setOnClickListener
            }

            // When disabled, a toast appears only if a location is known and the bike is farther
            // than beepRadius. A tap without a location, at exactly beepRadius, or during a
            // cooldown while near does nothing.
            if (!beepEnabled) {
                LocationServices.instance.location.value
                        ?.takeIf { bike.location.distance(it) > beepRadius }
                        ?.let { R.string.zallerex_ebike_order_bike_too_far.showToast() }
            } else {
                if (bike.operateType == OperationType.EBIKE_DISCOUNT_BIKE.value) {
                    EventReporter.trackPageEvent("SPOCK_DISCOUNT_RING",
                            FrontEnd.PageName.SPOCK_MAIN_PAGE,
                            FrontEnd.PageType.FULL_PAGE,
                            entityType = FrontEnd.EntityType.BUTTON,
                            bizType = FrontEnd.BizType.SPOCK,
                            entityId = bike.id,
                            actionType = "SPOCK_DISCOUNT"
                    )
                }
                // Time of the tap, used to hold off the next beep until 10 s after it.
                val capturedTs = SystemClock.elapsedRealtime()
                // Cleared before the request so that a double tap does not send two beeps. The
                // Throwable consumer below sets it back, and the action swaps the icon for the
                // animation.
                beepEnabled = false
                disposables += lifecycleProvider.beforeDestroy(
                        ebikeApi.beep(bike)
                                .a(Consumer<Throwable> { e -> beepEnabled = true })
                                .a(Action {
                                    ui.beepIcon.setVisibility(View.INVISIBLE)
                                    ui.beepAnim.setVisibility(View.VISIBLE)
                                    ui.beepAnim.c()

                                    val rightguard = Runnable {
                                        beepEnabled = true
                                    }

                                    ui.beepAnim.a(object : Animator.AnimatorListener {
                                        // A cancel is handled as an end, so the icon comes back
                                        // either way.
                                        override fun onAnimationCancel(animation: Animator) = onAnimationEnd(animation)
                                        override fun onAnimationRepeat(animation: Animator) = Unit
                                        override fun onAnimationStart(animation: Animator) = Unit
                                        override fun onAnimationEnd(animation: Animator) {
                                            ui.beepAnim.setVisibility(View.INVISIBLE)
                                            ui.beepIcon.setVisibility(View.VISIBLE)
                                            // Kept false until rightguard runs. The delay is the
                                            // larger of 1 s and whatever remains of 10 s since the
                                            // tap: an animation ending 3 s after the tap waits 7
                                            // s, and one ending 12 s after waits 1 s.
                                            beepEnabled = false

                                            //至少间隔1秒，且距点击满10秒后才允许再次响铃
                                            MainThread.postOnMainThreadDelayed(rightguard,
                                                    maxOf(1000L, (capturedTs + 10000 - SystemClock.elapsedRealtime())))
                                            ui.beepAnim.b(this)
                                        }
                                    })
                                }, BeepErrorConsumer)
                )
            }

        }

        // Every location fix rewrites beepEnabled, whatever the tap handler left it at: a distance
        // strictly under beepRadius enables it, and 100 or more disables it. The subscription
        // lives in disposables, so the next bind drops it.
        disposables += lifecycleProvider.beforeDestroy(
                LocationServices.instance.location.subscribe { location ->
                    beepEnabled = bike.location.distance(location) < beepRadius
                }
        )
    }


    /**
     * Builds the icon request and picks the click target: an empty rule opens the ad link, and any
     * other rule opens the price-rule page.
     */
    private fun bindPrizeInfo(bike: BikeInfo, title: String?, rule: String) {
        //优惠图标优先使用配置下发的，没有则使用本地的
        val creator = discountEBikePrizeIcon(bike.operateType, imageLoaderProvider)
        showPrize(creator, title ?: "", rule,
                if (TextUtils.isEmpty(rule)) createLinkClickListener(bike.operateType, this)
                else createRuleClickListener(this))
    }

    /**
     * Uses the first BikeIcon ad entry matching operateType. With no entry, the local discount
     * drawable is loaded; with one, titleIcon is loaded when clickIcon is non-empty, otherwise the
     * local drawable.
     */
    private fun discountEBikePrizeIcon(operateType: Int, picasso: PicassoProvider): RequestCreator {
        return zallerexApp.adxData().mapResources()[Placement.BikeIcon.code]?.infos
                ?.firstOrNull { (it as AdxInfo).operateType == operateType }
                ?.let {
                    picasso.picasso.loadModel(if (it.clickIcon.isNotEmpty()) it.titleIcon else R.drawable.ebike_discount_bike_select_card)
                } ?: picasso.picasso.loadResource(R.drawable.ebike_discount_bike_select_card)
    }


    private fun createLinkClickListener(operateType: Int, modalHost: ModalHost): View.OnClickListener {
        return DiscountLinkClickListener(modalHost, operateType)
    }


    /**
     * Notifies callback, which may be null, then opens the price-rule page with an empty title
     * argument.
     */
    private fun createRuleClickListener(modalHost: ModalHost): View.OnClickListener {
        return View.OnClickListener {
            callback?.onPrizeClicked()
            modalHost.startActivity(BaseWebViewActivity.createIntent("", H5UrlBuilder.buildSpockPriceRuleUrl()))
        }
    }

    /**
     * An empty title collapses the row and leaves prize untouched. Otherwise the row expands: an
     * empty rule gives the icon layout with no left padding and may show the guide, while a
     * non-empty rule hides the icon, pads the text by 22 dp and shows the rule text.
     */
    private fun showPrize(creator: RequestCreator, title: String, rule: String, clickListener: View.OnClickListener?) {
        if (title.isNotEmpty()) {
            animateDividerPercentage(1f)

            ui.prize?.let {
                if (rule.isEmpty()) {
                    PrizeCardView.bind(it, icon = creator, btn = null, desc = title, descClick = clickListener)
                    it.rlIcon.visibility = View.VISIBLE
                    it.descriptionText.setPadding(0, 0, 0, 0)
                    it.tvRule.visibility = View.GONE
                    it.icon.visibility = View.VISIBLE
                    (activity as? Fragment)?.let { it1 ->
                        showDiscountGuide(it1)
                    }
                } else {
                    PrizeCardView.bind(it, icon = null, btn = null, desc = title, descClick = clickListener)
                    it.rlIcon.visibility = View.GONE
                    it.descriptionText.setPadding((density * 22 + 0.5f).toInt(), 0, 0, 0)
                    it.tvRule.text = rule
                    it.tvRule.visibility = View.VISIBLE
                }
            }
        } else {
            animateDividerPercentage(0f)
        }

    }

    /**
     * The 200 ms delay and main-thread arguments go to v first, and the guide is only built inside
     * the consumer. It reads ui.prize!!.root and anchors three layouts under the key
     * discountBikeGuide: the card guide below the prize at 10 dp, the tab guide above tabView at
     * 10 dp, and the known layout below tabView at 35 dp.
     */
    private fun showDiscountGuide(fragment: Fragment) {
        v.a(200L, TimeUnit.MILLISECONDS)
                .b(AndroidSchedulers.mainThread())
                .a(AndroidSchedulers.mainThread())
                .a(Consumer<Long> {
                    val guide = com.app.hubert.guide.a.a(fragment).a("discountBikeGuide")
                    val page = com.app.hubert.guide.model.a.a()
                            .a(appResources.getColor(R.color.mask_color))
                            .a(ui.prize!!.root
                                    , d(R.layout.layout_discount_bike_parking_card_guide, Gravity.BOTTOM
                                    , (density * 10 + 0.5f).toInt()))
                            .a(tabView
                                    , GuideMarginModel(R.layout.layout_discount_bike_parking_tab_guide, Gravity.TOP
                                    , (density * 10 + 0.5f).toInt()))
                            .a(tabView
                                    , GuideMarginModel(R.layout.layout_discount_bike_parking_tab_guide_known, Gravity.BOTTOM
                                    , (density * 35 + 0.5f).toInt()))
                    guide.a(page).a()
                })
                .c()

    }


    /**
     * Passes its arguments to d unchanged; its single override writes 0 to marginInfo.a on every
     * call.
     */
    class GuideMarginModel(layoutResId: Int
                           , gravity: Int, offset: Int)
        : d(layoutResId, gravity, offset) {

        override fun a(marginInfo: d.a, viewGroup: ViewGroup, view: View) {
            marginInfo.a = 0
        }
    }


    /**
     * Implemented by the owner to hear prize-rule taps; it is called before the rule page opens.
     */
    interface ClickCallback {
        fun onPrizeClicked()
    }

    /**
     * Animates the layout's percentage property to the target with a strong deceleration, handed
     * to startTaggedAnimator with the layout as tag. An ObjectAnimator given a single value reads
     * its start from the property's getter.
     */
    class PercentageAnimationRunnable(
            private val layout: SimpleHeightPercentageLayout,
            private val percentage: Float,
            private val duration: Long
    ) : Runnable {
        override fun run() {
            startTaggedAnimator(
                    AnimatorSet().apply {
                        playTogether(listOf<Animator>(
                                ObjectAnimator.ofFloat(layout, "percentage", percentage).setDuration(duration).apply {
                                    interpolator = decelerateStrongInterpolator
                                }
                        ))
                    }, layout
            )
        }
    }

    /**
     * No-op handler passed with cancel requests.
     */
    object EmptyAction : Action {
        override fun run() = Unit
    }

    object ApiErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) = ErrorHandler.showGeneralApiErrorUi(e)
    }

    object NonNegativeFilter : Predicate<Long> {
        override fun test(it: Long): Boolean = it >= 0
    }

    /**
     * Turns a tick index into time left as total − t − 1. With total 60, tick 59 gives 0 and tick
     * 60 gives −1, which NonNegativeFilter drops.
     */
    class RemainingTimeMapper(val total: Long) : Function<Long, Long> {
        override fun apply(t: Long): Long = total - t - 1
    }

    object BeepErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) = ErrorHandler.showGeneralApiErrorUi(e)
    }

    /**
     * Does nothing unless ensureLoggedIn passes. It then opens the link of the first BikeIcon
     * entry matching operateType, or a direct URL built from an empty string when none matches.
     */
    class DiscountLinkClickListener(private val modalHost: ModalHost, private val operateType: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            if (!LoginGuards.ensureLoggedIn(modalHost.lifecycleProvider)) return


            modalHost.startActivity(BaseWebViewActivity.createIntent("",
                    H5UrlBuilder.buildDirectUrl(zallerexApp.adxData().mapResources()[Placement.BikeIcon.code]?.infos?.firstOrNull {
                        (it as AdxInfo).operateType == operateType
                    }?.link ?: "")))
        }

    }
}
