/*
 * Shows the reserved state of a car booking: parking and car details, a countdown to the booking's
 * end in the activity's floating banner, and buttons to double flash, ring, navigate to the
 * parking and unlock. Booking data arrives from OrderStateModel.bookingData once the activity
 * exists. It is kept in a field that the unlock handler and the one-second countdown both read.
 * onStart refreshes order state and starts the timer; onStop cancels the timer, resets a pending
 * unlock button and stops the view model; onDestroyView hides the banner and empties the view
 * cache.
 */
package com.zallerex.mobikeapp.mocar.ui.detail

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.transition.Fade
import android.support.transition.Slide
import android.support.transition.TransitionManager
import android.support.transition.TransitionSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.zallerex.android.app.MessageAction
import com.zallerex.android.app.alert
import com.zallerex.android.getDensity
import com.zallerex.android.graphics.rippleColor
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.android.os.postOnMainThreadDelayed
import com.zallerex.infrastructure.basic.BaseLinearLayout
import com.zallerex.infrastructure.basic.BaseTextView
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.location.CoordinateType
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.map.invokeThirdPartyMapNavigation
import com.zallerex.infrastructure.theme.ThemeColors
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.utils.MainThreadHandler
import com.zallerex.mobikeapp.mocar.data.UserMocarBooking
import com.zallerex.mobikeapp.mocar.model.OrderStateModel
import com.zallerex.mobikeapp.mocar.ui.detail.base.DetailBaseFragment
import com.zallerex.mobikeapp.mocar.viewModel.MocarDetailViewModel
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.ui.setTextWithNumbersInDinMedium
import com.zallerex.mobikeapp.ui.setTextWithNumbersInDinRegular
import com.zallerex.mobikeapp.ui.setTextInDinMedium
import com.squareup.picasso.Picasso
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import timber.log.Timber
import java.util.Timer
import java.util.TimerTask

class DetailReservedStateFragment : DetailBaseFragment() {

    /**
     * Restores the unlock button to idle. startUnlock sets it, and it clears itself on first run,
     * so an error and a later onStop reset the button only once per attempt.
     */
    private var unlockResetAction: (() -> Unit)? = null

    /**
     * Daemon timer thread shared by every countdown task of this fragment; ticks only post to the
     * main handler, where all view work happens.
     */
    private val tickTimer = Timer("reserved-state-tick", true)
    /**
     * A fresh task is built in each onStart because a cancelled TimerTask cannot be scheduled
     * again.
     */
    var countdownTask: TimerTask? = null
        private set

    private lateinit var viewModel: MocarDetailViewModel

    /**
     * Latest value from bookingData, null until one arrives; startUnlock and the countdown read
     * it.
     */
    private var booking: UserMocarBooking? = null
    private var bannerView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.mocar_layout_reserved, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to the activity, so this fragment shares one view model instance with the rest of
        // that activity.
        viewModel = ViewModelProviders.of(activity!!).get(MocarDetailViewModel::class.java)

        val data = OrderStateModel.bookingData
        // Bound to the view lifecycle, so the observer is removed with the view and attached again
        // for the next one.
        data.observe(viewLifecycleOwner, Observer { showBooking(it) })
    }

    private var disposable: Disposable? = null

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Corner radius is 6dp in pixels, rounded: density 3.0 gives 18.5 and so 18 px.
        findViewCached<BaseLinearLayout>(R.id.buttonUseCar).background =
            rippleRoundedRect(
                ThemeColors.grey1,
                com.zallerex.theme.ThemeColors.TRANSLUCENT_WHITE,
                (6F * getDensity() + 0.5F).toInt()
            )
        findViewCached<LinearLayout>(R.id.buttonFlash).background =
            rippleColor(Color.TRANSPARENT, com.zallerex.theme.ThemeColors.TRANSLUCENT_BLACK)
        findViewCached<LinearLayout>(R.id.buttonRing).background =
            rippleColor(Color.TRANSPARENT, com.zallerex.theme.ThemeColors.TRANSLUCENT_BLACK)

        // The banner lives in the activity layout, not this fragment, so it is revealed here with
        // slide and fade and hidden again in onDestroyView.
        bannerView = detailActivity?.findViewById(R.id.floatBanner)
        bannerView?.also {
            val transition = TransitionSet()
                .addTransition(Slide(Gravity.TOP))
                .addTransition(Fade(Fade.IN))
                .addTransition(Fade(Fade.OUT))

            TransitionManager.beginDelayedTransition(it as ViewGroup, transition)
            it.visibility = View.VISIBLE
        }

        // Each tap sends a new request; the animation plays only on success, and an error becomes
        // a toast through FlashErrorConsumer.
        findViewCached<LinearLayout>(R.id.buttonFlash).setOnClickListener {
            viewModel
                .doubleFlash()
                .subscribe({ findViewCached<LottieAnimationView?>(R.id.buttonFlashImage)?.playAnimation() }, FlashErrorConsumer)
        }
        findViewCached<LinearLayout>(R.id.buttonRing).setOnClickListener {
            viewModel
                .ringBell()
                .subscribe({ findViewCached<LottieAnimationView?>(R.id.buttonRingImage)?.playAnimation() }, RingErrorConsumer)
        }

        with(findViewCached<BaseTextView>(R.id.buttonUseCarText)) {
            text = "开锁"
        }

        with(findViewCached<ProgressBar>(R.id.buttonUseCarImage)) {
            visibility = View.GONE
        }

        @Suppress("CAST_NEVER_SUCCEEDS") run {
            (findViewCached<BaseLinearLayout>(R.id.buttonUseCar)).isEnabled = true
            (findViewCached<BaseLinearLayout>(R.id.buttonUseCar)).setOnClickListener {
                //判断距离
                val car = OrderStateModel.bookingData.value
                val carLoc = car?.carInfo?.location ?: null
                val distance = if (car != null && carLoc != null) {
                    // With no cached location the distance stays null.
                    val myLoc = LocationServices.locationProvider.locationStream.getValue()
                    if (myLoc != null) carLoc.distance(myLoc) else null
                } else {
                    null
                }
                // A missing booking, car location or own location gives a null distance, which counts as 111.1
                // and so always asks for confirmation before unlocking.
                if ((distance ?: 111.1) > 100) {
                    Timber.d("距离车辆超过 100M: $distance m")
                    // Confirming runs the same startUnlock as the near case; cancelling does
                    // nothing.
                    detailActivity?.alert("温馨提示", "您目前距离车辆位置过远，您确认开锁吗？",
                        MessageAction("确认开锁", { startUnlock() }), MessageAction("取消"))
                } else {
                    startUnlock()
                }
            }

            with(findViewCached<ProgressBar>(R.id.buttonUseCarImage)) {
                visibility = View.GONE
            }
        }
    }

    /**
     * With no booking loaded yet, only the debug toast appears.
     */
    private fun startUnlock() {
        booking?.also {
            // Set before the request so the error consumer and onStop can undo the busy state.
            unlockResetAction = {
                unlockResetAction = null

                findViewCached<BaseTextView?>(R.id.buttonUseCarText)?.text = "开锁"
                findViewCached<ProgressBar?>(R.id.buttonUseCarImage)?.visibility = View.GONE
                findViewCached<BaseLinearLayout?>(R.id.buttonUseCar)?.isEnabled = true
            }
            // A zero delay queues the busy state onto the main thread instead of applying it
            // inline.
            postOnMainThreadDelayed(Runnable {
                findViewCached<ProgressBar?>(R.id.buttonUseCarImage)?.visibility = View.VISIBLE
                findViewCached<BaseTextView?>(R.id.buttonUseCarText)?.text = "开锁中"
                findViewCached<BaseLinearLayout?>(R.id.buttonUseCar)?.isEnabled = false
            }, 0L)

            // Success hands over to UnlockCompleteAction, which logs and refreshes order state;
            // the button reset runs only from the error branch or onStop.
            viewModel
                .createOrder()
                .subscribe(UnlockCompleteAction, Consumer<Throwable> {
                    showToast("开锁失败，请稍后再试")
                    unlockResetAction?.invoke()
                })
                ?: OrderFailureToast()
        } ?: OrderFailureToast()
    }

    override fun onStart() {
        super.onStart()

        // Refreshes the current order state on each start; success and error are both discarded
        // here.
        OrderStateModel.initStateCurrent().subscribe(NoOpAction, ErrorIgnoringConsumer)
        countdownTask = object : TimerTask() {
            override fun run() {
                // run executes on the timer thread, so reading booking and touching views move to
                // the main handler.
                MainThreadHandler.getMainHandler().post {
                    // Server time is local time plus serverTimeDiff; an endTime 130000 ms past
                    // that gives 130000, drawn as 2:10. A missing booking counts as 0 and so
                    // raises the cancellation alert.
                    val remaining = if (booking != null)
                        booking!!.endTime - (System.currentTimeMillis() + OrderStateModel.serverTimeDiff)
                    else
                        0L
                    if (remaining <= 0) {
                        // Cancelling stops further ticks so the alert is raised once; the current
                        // tick still draws the time below.
                        countdownTask?.cancel()
                        detailActivity?.also {
                            it.alert(
                                "温馨提示",
                                "您未在15分钟内开锁，系统已自动取消订单。",
                                cancelActions = MessageAction("知道了", Runnable {
                                    (detailActivity
                                        ?: return@Runnable).finish()
                                })
                            )
                        }
                    }
                    updateTimeRemaining(remaining)
                }
            }
        }

        // The first run waits for the millisecond part of the current time. When the clock reads
        // x.250 s, that is 250 ms, and then it repeats every 1000 ms at fixed rate.
        tickTimer.scheduleAtFixedRate(countdownTask!!, System.currentTimeMillis() % 1000, 1000)
    }

    override fun onStop() {
        super.onStop()

        // Stops ticks while not started; the next onStart schedules a new task.
        countdownTask?.cancel()

        // Puts the button back to idle if an unlock was still pending when the fragment stopped.
        unlockResetAction?.invoke()
        viewModel.stop()

        disposable?.dispose()
    }

    private fun updateTimeRemaining(remaining: Long) {
        bannerView?.findViewById<TextView>(R.id.textViewTimeRemaining)?.also {
            it.setTextWithNumbersInDinMedium(formatRemaining(remaining))
        }
    }

    /**
     * Negative values give 0:00; otherwise whole seconds split into minutes and zero-padded
     * seconds, so 65999 ms gives 65 s and 1:05. Minutes are not capped at 59.
     */
    private fun formatRemaining(remaining: Long) =
        when {
            remaining < 0L -> "0:00"

            else -> {
                val seconds = remaining / 1000
                @Suppress("IMPLICIT_CAST_TO_ANY")
                String.format("%d:%02d", seconds / 60, seconds % 60)
            }
        }

    override fun onDestroyView() {
        super.onDestroyView()

        // Hides the activity's banner and drops the reference, since that view outlives this
        // fragment's view.
        bannerView?.also { it.visibility = View.GONE }
        bannerView = null

        // Cached views belong to the destroyed hierarchy; clearing lets the next view fill the
        // cache anew.
        clearViewCache()
    }

    private fun showBooking(booking: UserMocarBooking?) {
        // Stored before the null check, so a null booking also reaches startUnlock and the
        // countdown.
        this.booking = booking

        booking ?: return

        val parking = booking.sourceParking
        this.findViewCached<TextView>(R.id.textViewParkingName).text = parking.name
        this.findViewCached<TextView>(R.id.textViewAddress).text = parking.address

        // Replaced on each new booking and captures that booking's parking.
        this.findViewCached<View>(R.id.viewNavigate).setOnClickListener {
            val navigationIntent = activity?.run {
                // Nothing happens while no location is cached; the parking point is built as
                // GCJ-02 from its lat and lng.
                val myLoc = LocationServices.locationProvider.locationStream.getValue()
                    ?: return@setOnClickListener
                invokeThirdPartyMapNavigation(
                    myLoc,
                    Location(parking.lat, parking.lng, CoordinateType.GCJ02),
                    parking.address
                )
            }

            // A null intent, from a missing activity or a null result from
            // invokeThirdPartyMapNavigation, falls through to the unsupported-map toast.
            if (null != navigationIntent) {
                startActivity(navigationIntent)
                return@setOnClickListener
            }

            MapUnsupportedToast()
        }

        val carInfo = booking.carInfo
        // Loads asynchronously into the preview; each new booking starts a new load into the same
        // view.
        Picasso.with(activity)
            .load(carInfo.carTypeVO.imgMin).into(this.findViewCached<ImageView>(R.id.imageViewCarPreview))
        findViewCached<TextView>(R.id.textViewPlateNum)?.also { it.setTextInDinMedium(carInfo.plateNumber) }
        findViewCached<TextView>(R.id.textViewMiles)?.also {
            it.setTextWithNumbersInDinRegular(
                carInfo.bmsEnduranceMileage.toString() + "公里"
            )
        }
        findViewCached<TextView>(R.id.textViewCarModel)?.also {
            it.text = "${carInfo.carTypeVO.description} · ${carInfo.carTypeVO.seating}座"
        }
        // The energy value is written unchanged as the drawable's level, which level-aware
        // drawables use to show how much is left.
        findViewCached<View>(R.id.viewBatteryRemain)?.also {
            it.background?.also { d ->
                d.level = carInfo.bmsRemainingEnergy
            }
        }
    }

    /**
     * Created lazily on first lookup; maps view ids to views of the current hierarchy.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun <T : View?> findViewCached(@IdRes id: Int): T {
        if (viewCache == null) viewCache = hashMapOf()
        // getOrPut treats a stored null as absent, so an id not found yet, or asked for before the
        // view exists, is searched again next call. The cast to T is unchecked.
        return viewCache!!.getOrPut(id) { view?.findViewById(id) } as T
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Success callback for the order-state refresh in onStart.
     */
    object NoOpAction : Action {
        override fun run() {
            // NO OP
        }
    }

    /**
     * Holds no reference to the fragment, so it can run after the fragment is gone; it logs and
     * triggers another order-state refresh.
     */
    object UnlockCompleteAction : Action {
        override fun run() {
            Timber.i("Unlock success now")
            OrderStateModel.initStateCurrent().subscribe(UnlockSuccessAction, UnlockErrorConsumer)
        }

        object UnlockSuccessAction : Action {
            override fun run() {
                // NO-OP
            }
        }

        object UnlockErrorConsumer : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                ErrorHandler.ignoreAction
            }
        }
    }

    /**
     * Shows a double-flash failure as an error toast.
     */
    object FlashErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            ErrorHandler.showErrorToast(throwable)
        }
    }

    /**
     * Shows a ring failure as an error toast.
     */
    object RingErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            ErrorHandler.showErrorToast(throwable)
        }
    }

    /**
     * Receives refresh errors from onStart, which are not shown.
     */
    object ErrorIgnoringConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            ErrorHandler.ignoreAction
        }
    }

    /**
     * Shown when startUnlock finds no booking.
     */
    object OrderFailureToast: () -> Unit {
        override fun invoke() {
            showToast("DEBUG: 下单发生了不好的事情")
        }
    }

    /**
     * Shown when the navigation tap yields no intent.
     */
    object MapUnsupportedToast: () -> Unit {
        override fun invoke() {
            showToast("手机未安装支持的地图软件")
        }
    }
}
