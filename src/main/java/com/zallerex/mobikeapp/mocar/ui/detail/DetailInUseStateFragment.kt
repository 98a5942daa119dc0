/*
 * Runs the screen for a car that is in use: it shows the car's plate, battery, range and parking
 * point, sends remote unlock, flash, ring and lock commands, and leads the user through a return
 * check before the order is ended. Two view models scoped to the activity and the shared
 * order-state LiveData feed the views through observers registered in onActivityCreated. Non-null
 * car info swaps the in-use panel for the return-check panel, and null swaps it back, which is
 * what a back press posts. Ending goes through lockAndEnd; its API errors are handled in place,
 * and pendingAction puts the confirm button back after a failure or when the screen stops.
 */
package com.zallerex.mobikeapp.mocar.ui.detail

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.transition.ChangeBounds
import android.support.transition.Fade
import android.support.transition.TransitionManager
import android.support.transition.TransitionSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.zallerex.android.app.AndroidActivity
import com.zallerex.android.app.MessageAction
import com.zallerex.android.density
import com.zallerex.android.graphics.rippleColor
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.android.appResources
import com.zallerex.infrastructure.basic.BaseLinearLayout
import com.zallerex.infrastructure.basic.BaseTextView
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.location.CoordinateType
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.map.invokeThirdPartyMapNavigation
import com.zallerex.infrastructure.theme.ThemeColors.grey1
import com.zallerex.infrastructure.theme.ThemeColors.grey8
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.mocar.data.MocarCarInfo
import com.zallerex.mobikeapp.mocar.data.MocarEndOrderData
import com.zallerex.mobikeapp.mocar.data.MocarEndOrderResponse
import com.zallerex.mobikeapp.mocar.data.MocarOrderSummary
import com.zallerex.mobikeapp.mocar.data.MocarParkingLocation
import com.zallerex.mobikeapp.mocar.model.OrderStateModel
import com.zallerex.mobikeapp.mocar.ui.MocarReturnPointActivity
import com.zallerex.mobikeapp.mocar.ui.detail.base.DetailBaseFragment
import com.zallerex.mobikeapp.mocar.ui.parking.OrderSummaryController
import com.zallerex.mobikeapp.mocar.viewModel.MocarDetailViewModel
import com.zallerex.mobikeapp.mocar.viewModel.MocarInUseStateViewModel
import com.zallerex.mobikeapp.mocar.widget.FaultBikeView
import com.zallerex.mobikeapp.mocar.widget.MocarTransitionSet
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.ui.setTextWithNumbersInDinMedium
import com.zallerex.mobikeapp.ui.setTextWithNumbersInDinRegular
import com.zallerex.theme.ThemeColors
import com.squareup.picasso.Picasso
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Needs a host activity, because both view models come from the activity's ViewModelProviders and
 * several calls use activity!!.
 */
class DetailInUseStateFragment : DetailBaseFragment() {
  private lateinit var viewModel: MocarDetailViewModel
  private lateinit var stateViewModel: MocarInUseStateViewModel
  private var disposable: Disposable? = null
  private val disposables = CompositeDisposable()
  private var orderSummary: MocarOrderSummary? = null
  /**
   * Set on each press of the confirm-return button and cleared as its first step, so each press
   * restores the button at most once, whether that happens on error or in onStop.
   */
  private var pendingAction: (() -> Unit)? = null
  /**
   * Created in onViewCreated; updateOrderSummary, reached through the order-state observer, relies
   * on it already being set.
   */
  private lateinit var orderSummaryViewController: OrderSummaryController

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // Because the view model is scoped to the activity, this fragment shares its instance with the
    // host and with any other fragment that asks for it.
    viewModel = ViewModelProviders.of(activity!!).get<MocarDetailViewModel>(MocarDetailViewModel::class.java)
    viewModel.parkingLocation.observe(this, Observer {
      updateParkingLocation(it)
    })
    stateViewModel = ViewModelProviders.of(activity!!).get<MocarInUseStateViewModel>(MocarInUseStateViewModel::class.java)
    // Drives the panel switch: a non-null car info from checkLockable shows the return check, and
    // null, posted on back, brings back the in-use panel.
    stateViewModel.getCarInfoLiveData().observe(this, Observer {
      if (it != null) {
        showReturnCheck(it)
      } else {
        showInUseView()
      }
    })
    stateViewModel.getEndOrderLiveData().observe(this, Observer {
      updateCheckItemsView(it)
    })
    // Reapplies the current parking location after every summary update, so the parking panel is
    // refreshed along with the summary.
    OrderStateModel.orderSummaryData.observe(this, Observer {
      updateOrderSummary(it)
      updateParkingLocation(viewModel.parkingLocation.value)
    })
  }

  /**
   * With a location, fills name and address and sets the navigate listener, which captures this
   * location. With null, the texts keep their old values and only the panel is hidden. In both
   * cases the panel's visibility change is animated.
   */
  private fun updateParkingLocation(it: MocarParkingLocation?) {
    if (it != null) {
      view!!.findViewById<TextView>(R.id.textViewParkingName)!!.text = it.name
      view!!.findViewById<TextView>(R.id.textViewAddress)!!.text = it.address
      view!!.findViewById<TextView>(R.id.viewNavigate)!!.setOnClickListener { _ ->
        val hostActivity = activity
        if (hostActivity != null) {
          // Navigation needs a cached current location; without one a message is shown instead.
          val currentLocation = LocationServices.locationProvider.locationStream.getValue()
          if (currentLocation == null) {
            showToast("暂时无法获取当前位置")
            return@setOnClickListener
          }
          // If there is no host activity, or this returns a null intent, control falls through to
          // the second toast.
          val intent = hostActivity.invokeThirdPartyMapNavigation(currentLocation,
              Location(it.lat, it.lng, CoordinateType.GCJ02), it.address)
          if (intent != null) {
            startActivity(intent)
            return@setOnClickListener
          }
        }
        showToast("手机未安装支持的地图软件")
      }
    }
    // The transition has to begin before the visibility change below, or the change is not
    // animated.
    TransitionManager.beginDelayedTransition((view!!.findViewById<TextView>(R.id
        .textViewParkingName)!!.parent as ViewGroup), TransitionSet().apply {
      addTransition(Fade(Fade.IN))
      addTransition(ChangeBounds())
    })
    (view!!.findViewById<TextView>(R.id.textViewParkingName)!!.parent as ViewGroup).visibility =
        if (it != null) View.VISIBLE else View.GONE
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.mocar_fragment_in_use, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // Corner radius of 6 dp in pixels, rounded to nearest: at density 3.0, 6 * 3 + 0.5 = 18.5,
    // which becomes 18.
    val r = (density * 6 + 0.5f).toInt()
    view!!.findViewById<BaseTextView>(R.id.buttonReturnCheckCar)!!.background =
        rippleRoundedRect(grey8, ThemeColors.TRANSLUCENT_BLACK, r)
    view!!.findViewById<BaseTextView>(R.id.buttonCarLock)!!.background =
        rippleRoundedRect(grey1, ThemeColors.TRANSLUCENT_WHITE, r)
    view!!.findViewById<BaseLinearLayout>(R.id.buttonConfirmReturnCar)!!.background =
        rippleRoundedRect(grey1, ThemeColors.TRANSLUCENT_WHITE, r)
    view!!.findViewById<LinearLayout>(R.id.buttonCarUnlock)!!.background =
        rippleColor(Color.TRANSPARENT, ThemeColors.TRANSLUCENT_BLACK)
    view!!.findViewById<LinearLayout>(R.id.buttonFlash)!!.background =
        rippleColor(Color.TRANSPARENT, ThemeColors.TRANSLUCENT_BLACK)
    view!!.findViewById<LinearLayout>(R.id.buttonRing)!!.background =
        rippleColor(Color.TRANSPARENT, ThemeColors.TRANSLUCENT_BLACK)
    orderSummaryViewController = OrderSummaryController(view!!.findViewById<ConstraintLayout>(R.id
        .layoutOrderSummary))
    view!!.findViewById<LinearLayout>(R.id.buttonCarUnlock)!!.setOnClickListener {
      // Each command subscription goes into disposables so onDestroyView drops it. On success the
      // button's Lottie animation plays, and unlock and lock also show a toast; errors go to
      // ErrorHandler.
      disposables.add(viewModel.unlock().subscribe(Action {
        showToast("开锁指令已发送！")
        this.view!!.findViewById<LottieAnimationView>(R.id.buttonCarUnlockImage)!!.playAnimation()
      }, Consumer {
        ErrorHandler.showErrorToast(it)
      }))
    }
    view!!.findViewById<LinearLayout>(R.id.buttonFlash)!!.setOnClickListener {
      disposables.add(viewModel.doubleFlash().subscribe(Action {
        this.view!!.findViewById<LottieAnimationView>(R.id.buttonFlashImage)!!.playAnimation()
      }, Consumer {
        ErrorHandler.showErrorToast(it)
      }))
    }
    view!!.findViewById<LinearLayout>(R.id.buttonRing)!!.setOnClickListener {
      disposables.add(viewModel.ringBell().subscribe(Action {
        this.view!!.findViewById<LottieAnimationView>(R.id.buttonRingImage)!!.playAnimation()
      }, Consumer {
        ErrorHandler.showErrorToast(it)
      }))
    }
    view!!.findViewById<BaseTextView>(R.id.buttonCarLock)!!.setOnClickListener {
      disposables.add(viewModel.lock().subscribe(Action {
        showToast("锁车指令已发送！")
      }, Consumer {
        ErrorHandler.showErrorToast(it)
      }))
    }
    view!!.findViewById<BaseTextView>(R.id.buttonReturnCheckCar)!!.setOnClickListener {
      loadCarInfoAsync()
    }
    view!!.findViewById<BaseLinearLayout>(R.id.buttonConfirmReturnCar)!!.setOnClickListener {
      // Restores the confirm button once the request is over or the screen stops
      pendingAction = {
        pendingAction = null
        view!!.findViewById<ProgressBar>(R.id.buttonConfirmReturnCarProgress)!!.visibility = View.GONE
        view!!.findViewById<BaseTextView>(R.id.buttonConfirmReturnCarText)!!.text =
            appResources.getString(R.string.lock_and_check_return)!!
        view!!.findViewById<BaseLinearLayout>(R.id.buttonConfirmReturnCar)!!.isEnabled = true
      }
      // doOnSubscribe shows the progress bar and disables the button before the request runs, so a
      // second press cannot start another lockAndEnd.
      disposables.add(viewModel.lockAndEnd().doOnSubscribe {
        view!!.findViewById<ProgressBar>(R.id.buttonConfirmReturnCarProgress)!!.visibility = View.VISIBLE
        view!!.findViewById<BaseTextView>(R.id.buttonConfirmReturnCarText)!!.text = "锁车中"
        view!!.findViewById<BaseLinearLayout>(R.id.buttonConfirmReturnCar)!!.isEnabled = false
      }.subscribe(Consumer {
        view!!.findViewById<BaseTextView>(R.id.buttonConfirmReturnCarText)!!.text = "关锁成功"
        view!!.findViewById<BaseTextView>(R.id.buttonConfirmReturnCarText)!!.text = appResources
            .getString(R.string.lock_success)!!
        // Posting the end-order data turns on the three check icons through updateCheckItemsView.
        stateViewModel.getEndOrderLiveData().postValue(it)
        // A short journey opens the fault sheet, and the activity finishes shortly after that
        // sheet is dismissed.
        if (it.shortJourney) {
          showSheet(it.carId)
        }
      }, Consumer {
        // Errors that handleApiError accepts have already restored the button; any other error
        // shows a generic failure toast and restores it here.
        if (!handleApiError(it)) {
          showToast("还车失败，请稍后再试")
          pendingAction?.invoke()
        }
      }))
    }
  }

  override fun onStart() {
    super.onStart()
    viewModel.start()
  }

  /**
   * viewModel.start in onStart and stop here form a pair. Invoking pendingAction keeps the confirm
   * button from staying disabled if the request is still running when the screen stops.
   */
  override fun onStop() {
    super.onStop()
    viewModel.stop()
    pendingAction?.invoke()
    disposable?.dispose()
  }

  override fun onDestroyView() {
    // clear disposes the command subscriptions but keeps the composite usable if the view is
    // created again.
    disposables.clear()
    super.onDestroyView()
  }

  /**
   * The car info returned by checkLockable is posted to its LiveData, and the observer then shows
   * the return-check panel. API codes 40017 and 42009 are handled in place; other errors show a
   * toast.
   */
  private fun loadCarInfoAsync() {
    viewModel.checkLockable().subscribe(Consumer {
      stateViewModel.getCarInfoLiveData().postValue(it)
    }, Consumer {
      if (!handleApiError(it)) {
        ErrorHandler.showErrorToast(it)
      }
    })
  }

  /**
   * Shows the fault sheet for the car. Two seconds after the sheet is dismissed, the host activity
   * is finished.
   */
  private fun showSheet(carId: String) {
    if (activity != null) {
      // The runnable is assigned after the sheet is built but before any dismiss can happen, and
      // the callback reads r only at dismiss time, so by then it is set.
      var r: Runnable? = null
      val handler = Handler()

      FaultBikeView(activity!!, object : FaultBikeView.DismissCallback {
        override fun onDismiss() {
          // Closes the screen shortly after the sheet is dismissed
          r?.let {
            handler.postDelayed(it, 2000)
          }
        }
      }).apply {
        this.bindCar(carId)
        (activity as? AndroidActivity)?.bottomSheet(this.rootView, true, false)
      }
      r = Runnable {
        activity?.finish()
      }
    }
  }

  /**
   * Returns true when the error is an ApiStatusCodeException with code 40017 or 42009; every other
   * code or exception type returns false so the caller shows its own message.
   */
  private fun handleApiError(e: Throwable): Boolean {
    when (e) {
      is ApiStatusCodeException -> {
        when (e.code) {
          // Opens an alert whose action starts the return-point screen, then restores the confirm
          // button.
          40017 -> {
            detailActivity?.alert(
                "温馨提示",
                "您目前距离还车网点位置过于远，无法还车", MessageAction("查看还车网点", {
              activity?.let {
                startActivity(Intent(it, MocarReturnPointActivity::class.java))
              }
            }), MessageAction("取消"))
            pendingAction?.invoke()
          }
          // The error body is parsed as an end-order response, and its data is posted so the check
          // icons show which items are still open. With a null body, only the button is restored.
          42009 -> {
            val body = e.body
            if (body != null) {
              val response = MocarEndOrderResponse.parse(body)
              stateViewModel.getEndOrderLiveData().postValue(response.data)
              showToast("请确认完成以下操作")
            }
            pendingAction?.invoke()
          }
          else -> {
            return false
          }
        }
        return true
      }
      else -> {
        return false
      }
    }
  }

  /**
   * Disables all three check icons until end-order data arrives. The transition starts on the
   * container's grandparent so that the panel swap is animated.
   */
  private fun showReturnCheck(carInfo: MocarCarInfo?) {
    TransitionManager.beginDelayedTransition(
        (view!!.findViewById<View>(R.id.mocarInUseContainer)!!.parent.parent as ViewGroup), MocarTransitionSet())
    view!!.findViewById<View>(R.id.mocarInUseContainer)!!.visibility = View.GONE
    view!!.findViewById<View>(R.id.mocarReturnCheckContainer)!!.visibility = View.VISIBLE
    view!!.findViewById<View>(R.id.imageViewEngineCheck)!!.isEnabled = false
    view!!.findViewById<View>(R.id.imageViewLightCheck)!!.isEnabled = false
    view!!.findViewById<View>(R.id.imageViewWindowCheck)!!.isEnabled = false
    // The return-point row is shown only when the car has a parking location that is not equal to
    // MocarParkingLocation.getEmpty(); otherwise the row is hidden.
    carInfo?.carParkingLocation?.takeIf { it != MocarParkingLocation.getEmpty() }?.apply {
      view!!.findViewById<View>(R.id.layoutReturnParkingPlaceContainer)!!.visibility = View.VISIBLE
      // Lookups run on the return-check container, so they reach the views with these ids inside
      // it. There the divider and navigate button are made invisible, and the name gets a prefix.
      view!!.findViewById<View>(R.id.mocarReturnCheckContainer)!!.apply {
        findViewById<View>(R.id.viewDivider)!!.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.viewNavigate)!!.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.textViewParkingName)!!.text = "还车点: $name"
        findViewById<TextView>(R.id.textViewAddress)!!.text = address
      }
    } ?: run {
      view!!.findViewById<View>(R.id.layoutReturnParkingPlaceContainer)!!.visibility = View.GONE
    }
  }

  /**
   * Non-null data enables the three icons and marks each one selected from its motor, lamp or door
   * state; null disables all three.
   */
  private fun updateCheckItemsView(endOrderData: MocarEndOrderData?) {
    if (endOrderData != null) {
      view!!.findViewById<View>(R.id.imageViewEngineCheck)!!.isEnabled = true
      view!!.findViewById<View>(R.id.imageViewLightCheck)!!.isEnabled = true
      view!!.findViewById<View>(R.id.imageViewWindowCheck)!!.isEnabled = true
      view!!.findViewById<View>(R.id.imageViewEngineCheck)!!.isSelected =
          endOrderData.motorState
      view!!.findViewById<View>(R.id.imageViewLightCheck)!!.isSelected =
          endOrderData.lampState
      view!!.findViewById<View>(R.id.imageViewWindowCheck)!!.isSelected =
          endOrderData.doorState
    } else {
      view!!.findViewById<View>(R.id.imageViewEngineCheck)!!.isEnabled = false
      view!!.findViewById<View>(R.id.imageViewLightCheck)!!.isEnabled = false
      view!!.findViewById<View>(R.id.imageViewWindowCheck)!!.isEnabled = false
    }
  }

  /**
   * True while the in-use panel is not visible, that is, while the return check is showing.
   */
  private fun isInUseHidden(): Boolean = view!!.findViewById<View>(R.id
      .mocarInUseContainer)!!.visibility != View.VISIBLE

  private fun showInUseView() {
    TransitionManager.beginDelayedTransition((view!!.findViewById<View>(R.id
        .mocarInUseContainer)!!.parent as ViewGroup), MocarTransitionSet())
    view!!.findViewById<View>(R.id.mocarInUseContainer)!!.visibility = View.VISIBLE
    view!!.findViewById<View>(R.id.mocarReturnCheckContainer)!!.visibility = View.GONE
  }

  private fun updateOrderSummary(orderSummary: MocarOrderSummary?) {
    this.orderSummary = orderSummary
    orderSummary?.apply {
      orderSummaryViewController.bindOrderSummary(this)
      // Loads the car type's imgMin image into the preview with Picasso.
      Picasso.with(activity).load(this.carInfo.carTypeVO.imgMin).into(
          view!!.findViewById<ImageView>(
              R.id.imageViewCarPreview))
      view!!.findViewById<BaseTextView>(R.id.textViewPlateNum)!!.setTextWithNumbersInDinMedium(this.carInfo.plateNumber)
      // The remaining energy is used directly as the battery drawable's level.
      view!!.findViewById<View>(R.id.viewBatteryRemain)!!.background.level =
          this.carInfo.bmsRemainingEnergy
      view!!.findViewById<TextView>(R.id.textViewMiles)!!.setTextWithNumbersInDinRegular("${this.carInfo.bmsEnduranceMileage}公里")
    }
  }

  /**
   * While the return check is showing, back posts null car info, which brings back the in-use
   * panel and consumes the press; otherwise the base class handles it.
   */
  override fun isBackHandled(): Boolean {
    return if (isInUseHidden()) {
      stateViewModel.getCarInfoLiveData().postValue(null)
      true
    } else
      super.isBackHandled()
  }
}
