/*
 * Shows an info panel for a selected e-scooter. Each show() inflates the view stub once, clears
 * the previous bike's subscriptions, and fills in the title, battery label, beep button and price
 * card. Panel visibility is published through visibilitySubject, and whether the panel was already
 * visible decides if the height-percentage layouts animate or jump. Beep requests are throttled by
 * beepAllowed and gated by beepInRange, which a location subscription keeps current. Every
 * subscription made for a bike goes into disposables, and the next show() replaces that container.
 */
package com.zallerex.mobikeapp.escooter.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.databinding.ViewStubProxy
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.zallerex.android.AppPreferences
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.density
import com.zallerex.android.resources
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.android.graphics.roundedRectWithCorners
import com.zallerex.android.graphics.sized
import com.zallerex.android.os.MainThread
import com.zallerex.infrastructure.basic.SimpleHeightPercentageLayout
import com.zallerex.infrastructure.basic.animation.getDecelerateStrongInterpolator
import com.zallerex.infrastructure.basic.animation.startTaggedAnimator
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.theme.ThemeColors
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.SpockRepositoryHolder
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.OperationType
import com.zallerex.mobikeapp.databinding.EbikeSelectionInfoBinding
import com.zallerex.mobikeapp.ebike.api.ebikeApi
import com.zallerex.mobikeapp.ebike.util.EBikeDisplayUtils
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.ui.LoginGuards
import com.zallerex.mobikeapp.ui.setTextWithNumbersInDinMedium
import com.zallerex.mobikeapp.ui.setTextWithNumbersInDinRegular
import com.zallerex.mobikeapp.ui.home.PrizeCardView
import com.zallerex.mobikeapp.ui.i18ncopy.formatWithOptions
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.plusAssign
import com.squareup.picasso.RequestCreator
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * container is nullable and is read only as the anchor for the two tab guides in showParkingGuide.
 */
class EScooterReservationPanel(private val activity: ModalHost,
                               val parent: View,
                               private val viewStubProxy: ViewStubProxy,
                               private val container: View?): ModalHost by activity {
    companion object {
        /**
         * Preference-backed subject stored under the key reservingDialogShown_EScooter in the app
         * preferences file, with a default of 0.
         */
        private val reservingDialogShown = PreferenceDefaultSubject(AppPreferences.getPreferencesName(), "reservingDialogShown_EScooter", 0, com.zallerex.mobikeapp.escooter.ui.Companion.g())
    }

    /**
     * Assigned only inside bindUi on the first inflate; show() calls bindUi before any other step
     * touches it.
     */
    private lateinit var ui: EbikeSelectionInfoBinding
    /**
     * Snapshot of visibility taken before show() marks the panel visible: false on a first show,
     * so layouts snap into place; true when switching bikes while the panel is open, so they
     * animate.
     */
    private var animated = false
    /**
     * Starts false; show() pushes true and hide() pushes false.
     */
    val visibilitySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * Holds the beep request and the location subscription for the current bike.
     */
    private var disposables = CompositeDisposable()
    private val beepRadius = 100
    /**
     * Beep throttle: cleared when a request starts, and set again either by the Throwable consumer
     * or by the delayed runnable after the animation.
     */
    private var beepAllowed = true
    /**
     * Defaults to true, so beeping is permitted until a location update says otherwise.
     */
    private var beepInRange = true

    /**
     * resetForBike must run first, because it inflates the binding every later step writes to and
     * disposes the old subscriptions before bindBeepButton adds new ones.
     */
    fun show(info: BikeInfo) {
        resetForBike(info)
        collapseAddress()
        ui.reserve.setText(R.string.zallerex_user_guard_reservation)
        bindBeepButton(info)
        val title = resources.getString(R.string.zallerex_nearby_unlock_dialog_content, info.id)!!;
        ui.title.setTextWithNumbersInDinRegular(title)
        val batteryInfo = info.batteryInfo
        if (batteryInfo!=null) {
            // A display flag of 0 shows the low-battery warning in the main app colour, except for
            // discount bikes, which take the mileage branch.
            if (batteryInfo.batteryDisplayFlag==0&&info.operateType!= OperationType.EBIKE_DISCOUNT_BIKE.value) {
                ui.label.setTextColor(resources.getColor(R.color.main_app_color))
                val boneHint = resources.getString(R.string.zallerex_spock_battery_no_enough)!!
                ui.label.setTextWithNumbersInDinMedium(boneHint)
            } else {
                ui.label.setTextColor(resources.getColor(R.color.zallerex_ff212121))
                ui.label.setTextWithNumbersInDinMedium(resources.getString(R.string.zallerex_spock_support_ride_distance, batteryInfo.remainMileagePurepower)!!)
            }

            // When batteryInfo is null this is skipped, and the label has no drawable because
            // resetForBike cleared it.
            ui.label.setCompoundDrawablesWithIntrinsicBounds(null, null, getBatteryIcon(batteryInfo.batteryPowerIndex), null)
        }
        // The start price comes from the city config and is passed with decimals = 1 into the
        // price tips string.
        val skuPricePrefix = SpockRepositoryHolder.instance.config.spockCityConfigV2.startPrice;
        val prizeTips = resources.getString(R.string.zallerex_ebike_price_tips, skuPricePrefix.formatWithOptions(decimals = 1))!!;
        val priceRuleTips = resources.getString(R.string.zallerex_ebike_price_rule)!!
        bindPriceCard(info, prizeTips, priceRuleTips)
        ui.reserve.visibility = View.GONE
    }

    /**
     * Only publishes false; the inflated view and the subscriptions stay until the next show()
     * disposes them.
     */
    fun hide() {
        visibilitySubject.onNext(false)
    }

    private fun resetForBike(info: BikeInfo) {
        bindUi()
        ui.label.visibility = View.VISIBLE
        ui.label.setCompoundDrawables(null, null, null, null)
        // Disposing stops the old bike's location updates from overwriting beepInRange. A disposed
        // CompositeDisposable disposes anything added later, so a fresh one is required.
        disposables.dispose()
        disposables = CompositeDisposable()
        // Read before the next line: hidden panel (false) gives animated = false, while a panel
        // already showing another bike (true) gives animated = true.
        animated = visibilitySubject.value?:false
        visibilitySubject.onNext((true))
    }

    private fun bindUi() {
        // Inflation and background styling happen once; later calls reuse the same binding.
        if(!viewStubProxy.isInflated) {
            viewStubProxy.viewStub?.inflate()
            ui = viewStubProxy.binding as EbikeSelectionInfoBinding
            // A corner radius of half the view height makes a pill shape, e.g. 40 px high gives 20
            // px corners.
            ui.reserve.setBackgroundDrawable(rippleRoundedRect(ThemeColors.colorPrimary, com.zallerex.theme.ThemeColors.TRANSLUCENT_BLACK, ui.reserve.layoutParams.height / 2))
            // Two corners get 8dp rounded to the nearest pixel (density 2.0: 16.5 → 16), and the
            // other two stay square.
            ui.address.setBackgroundDrawable(roundedRectWithCorners(ThemeColors.pageBackground, (0.5f + 8 * density).toInt(), (0.5f + 8 * density).toInt(),0,0))
            ui.beepFrame.setBackgroundDrawable(rippleRoundedRect(ThemeColors.lightGrey, com.zallerex.theme.ThemeColors.TRANSLUCENT_BLACK, ui.beepFrame.layoutParams.height / 2))
            // Returning false leaves the long click unconsumed.
            ui.rootLayout.setOnLongClickListener { false }
        }
    }

    /**
     * Restores the icon-visible, animation-hidden state and re-enables beeping for the new bike
     * before wiring the click.
     */
    private fun bindBeepButton(info: BikeInfo) {
        ui.beepFrame.visibility = View.VISIBLE
        beepAllowed = true
        ui.beepIcon.visibility = View.VISIBLE
        ui.beepAnim.visibility = View.INVISIBLE
        ui.beepAnim.d()
        ui.beepIcon.setOnClickListener {
            // Nothing happens unless this login guard returns true.
            if (LoginGuards.openLinkUnlessSingleAccount(this)) {
                if (beepAllowed && beepInRange) {
                    // Elapsed realtime rather than wall-clock time, so clock changes do not affect
                    // the 10-second window below.
                    val startTimeMillis = SystemClock.elapsedRealtime()
                    // Blocked before the request goes out, so repeated taps while it is in flight
                    // do nothing.
                    beepAllowed = false
                    disposables += lifecycleProvider.beforeDestroy(ebikeApi.beep(info).a(Consumer<Throwable> {
                        // A Throwable reaching this consumer re-enables the button so the user can
                        // retry.
                        beepAllowed = true
                    }).a(Action {
                        // The icon is swapped for the animation, which gets a listener that
                        // restores the icon when it finishes.
                        ui.beepIcon.visibility = View.INVISIBLE
                        ui.beepAnim.visibility = View.VISIBLE
                        ui.beepAnim.c()
                        val allowAction = Runnable { beepAllowed = true }
                        ui.beepAnim.a(object: Animator.AnimatorListener {
                            override fun onAnimationEnd(animation: Animator?) {
                                ui.beepAnim.visibility = View.INVISIBLE
                                ui.beepIcon.visibility = View.VISIBLE
                                // Kept false so the block outlasts the animation until allowAction
                                // runs.
                                beepAllowed = false
                                // Allow the next beep 10 seconds after the request started, but at least 1 second from now
                                MainThread.postOnMainThreadDelayed(allowAction, Math.max(1000L, startTimeMillis + 10*1000 - SystemClock.elapsedRealtime()))
                                ui.beepAnim.b(this)
                            }

                            override fun onAnimationCancel(animation: Animator?) {
                                // A cancelled animation takes the same path, so the icon is
                                // restored and re-enabling is still scheduled.
                                onAnimationEnd(animation)
                            }

                            override fun onAnimationRepeat(animation: Animator?) {

                            }

                            override fun onAnimationStart(animation: Animator?) {

                            }

                        })
                    }, ErrorReportingConsumer))
                } else {
                    // Reached when a beep is still throttled or the bike is out of range. A toast
                    // appears only for the distance case, and only when a current location is
                    // known.
                    val location = LocationServices.getLocationProvider().location.value;
                    if (location != null && info.location.distance(location) > beepRadius) {
                        showToast(R.string.zallerex_ebike_order_bike_too_far)
                    }
                }
            }
        }
        // Every location update recomputes beepInRange from the distance to this bike, strictly
        // under 100 metres.
        disposables += lifecycleProvider.beforeDestroy(LocationServices.getLocationProvider().location.subscribe({ location: Location ->
            beepInRange = info.location.distance(location) < beepRadius
        }))
    }

    private fun bindPriceCard(info: BikeInfo, tips: String?, priceRuleTips:String) {
        val iconRequest = loadCardImage(info.operateType, imageLoaderProvider)
        // A null tips string becomes empty, which makes bindCardContent collapse the card;
        // clicking the card opens the pricing rules web page.
        bindCardContent(iconRequest, tips?:"", priceRuleTips, View.OnClickListener {
            activity.startActivity(BaseWebViewActivity.createIntent("", H5UrlBuilder.buildEscooterPricingRulesUrl()))
        })
    }

    private fun loadCardImage(operateType: Int, loaderProvider: PicassoProvider): RequestCreator {
        return loaderProvider.picasso.a((R.drawable.ebike_discount_bike_select_card))
    }

    private fun bindCardContent(icon: RequestCreator?, text: String, tagText: String, listener: View.OnClickListener) {
        // Non-empty text expands the divider-and-prize area to full height; empty text collapses
        // it to 0.
        if ((text.length > 0)) {
            animateDividerPercentage(1f)
            ui.prize?.let {
                // With rule text, the card has no icon, the description is indented 22dp and the
                // rule line shows. Without it, the icon shows, padding is reset and the rule line
                // is hidden.
                if((tagText.isNotEmpty())) {
                    PrizeCardView.bind(it, null, null, text, listener)
                    it.rlIcon.visibility = View.GONE
                    it.descriptionText.setPadding((0.5f + 22 * density).toInt(), 0, 0, 0)
                    it.tvRule.text = tagText
                    it.tvRule.visibility = View.VISIBLE
                }else {
                    PrizeCardView.bind(it, icon, null, text, listener)
                    it.rlIcon.visibility = View.VISIBLE
                    it.descriptionText.setPadding(0,0,0,0)
                    it.tvRule.visibility = View.GONE
                    it.icon.visibility=View.VISIBLE
                    // The parking guide is built only when the host is a Fragment, because the
                    // guide builder takes one.
                    if(activity is Fragment)
                        showParkingGuide(activity)
                }
            }
        }else{
            animateDividerPercentage(0f)
        }
    }

    private fun showParkingGuide(fragment:Fragment) {
        // Waits 200 ms on the main thread, then builds the guide anchored on the prize card and on
        // container with three layouts: card guide at Gravity.BOTTOM 10dp, tab guide at TOP 10dp,
        // and the "known" tab guide at BOTTOM 35dp.
        Single.timer(200, TimeUnit.MILLISECONDS).b(AndroidSchedulers.mainThread()).a(AndroidSchedulers.mainThread()).a(Consumer<Long> {
            // ui.prize!! cannot throw here, because this is only reached from inside
            // ui.prize?.let.
            com.app.hubert.guide.a.a(fragment).a("discountBikeGuide").a( com.app.hubert.guide.model.a.a().a(resources.getColor(R.color.mask_color)).a(ui.prize!!.f(), com.app.hubert.guide.model.d(R.layout.layout_discount_bike_parking_card_guide,Gravity.BOTTOM,(10*density+0.5f).toInt()))
                    .a(container, ParkingTabGuide(R.layout.layout_discount_bike_parking_tab_guide, Gravity.TOP,(0.5f+10*density).toInt()))
                    .a(container, ParkingTabGuide(R.layout.layout_discount_bike_parking_tab_guide_known, Gravity.BOTTOM,(0.5f+35*density).toInt())))
                    .a()
        }).c()
    }

    /**
     * Differs from its base only in the override below, which assigns 0 to the info object's field
     * on every call.
     */
    class ParkingTabGuide(layoutResId:Int,topOrBottom:Int,verticalMargin:Int) : com.app.hubert.guide.model.d(layoutResId,topOrBottom,verticalMargin) {

        override fun a(info: com.app.hubert.guide.model.d.a, contentView: ViewGroup, highLightView: View) {
            info.a =0
        }
    }

    private fun animatePercentage(layout: SimpleHeightPercentageLayout, percentage: Float, duration: Long) {
        // The layout is told to track measurement changes only while animating.
        layout.changePercentageBasedOnMeasurement = animated
        if (animated) {
            // Posting with zero delay runs the animator in a later main-thread message, after the
            // current one finishes.
            MainThread.postOnMainThreadDelayed(Runnable {
                // With a single target value, the animator starts from the layout's current
                // percentage, read through its getter.
                val animator = ObjectAnimator.ofFloat(layout, "percentage", percentage).setDuration(duration)
                animator.interpolator = getDecelerateStrongInterpolator();
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(listOf<Animator>(animator))
                startTaggedAnimator(animatorSet, layout);
            }, 0)
        } else {
            // Not animated: the value jumps straight to the target.
            layout.percentage = percentage;
        }
    }

    private fun setAddressPercentage(percentage: Float) {
        val layout = ui.addressParent
        // Address changes animate over 250 ms; the divider uses 200 ms.
        animatePercentage(layout, percentage, 250)
    }

    private fun collapseAddress() {
        // Runs on every show(), so the address area starts collapsed for each bike.
        setAddressPercentage(0f)
    }

    private fun animateDividerPercentage(percentage: Float) {
        val layout = ui.dividerAndPrize;
        animatePercentage(layout, percentage, 200)
    }

    private fun getBatteryIcon(level:Int):Drawable {
        val rawDrawable = EBikeDisplayUtils.getEbikeBatteryDrawable(level)
        // The drawable is sized to 20×8 dp, rounded to pixels; at density 3.0 that is 60.5 → 60 by
        // 24.5 → 24.
        return resources.getDrawable(rawDrawable)!!.sized((20*density+0.5f).toInt(),(8*density+0.5f).toInt())
    }

}

/**
 * Turns any Throwable into an error toast; passed as the last argument of the beep request chain.
 */
private object ErrorReportingConsumer : Consumer<Throwable> {
    override fun accept(th: Throwable) {
        ErrorHandler.showErrorToast(th)
    }
}
