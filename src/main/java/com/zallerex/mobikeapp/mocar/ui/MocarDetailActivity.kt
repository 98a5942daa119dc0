/*
 * Shows the detail screen of one car order: a map at the top and a card below it, whose fragment
 * is swapped to match the order's state. The intent supplies the order id and status, and
 * OrderStateModel LiveData then calls the show…State methods. Each of these swaps the fragment,
 * sets the title and sets the menu flags that onCreateOptionsMenu reads after
 * invalidateOptionsMenu. The map presenter's loading, selected and added state streams react to
 * the same booking and order data to place the car marker and the parking markers. setContentView
 * must run before initMap, because initMap reads the synthetic layout views and assigns the
 * lateinit map that every later map call uses.
 */
package com.zallerex.mobikeapp.mocar.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.transition.TransitionManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.zallerex.android.app.MessageAction
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.appPreferences
import com.zallerex.android.getDensity
import com.zallerex.android.getPositionRelativeTo
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.base.CarBaseActivity
import com.zallerex.mobikeapp.car.utils.MainThreadHandler
import com.zallerex.mobikeapp.mocar.api.MocarApi
import com.zallerex.mobikeapp.mocar.data.MocarCarInfo
import com.zallerex.mobikeapp.mocar.data.MocarParkingLocation
import com.zallerex.mobikeapp.mocar.model.OrderStateModel
import com.zallerex.mobikeapp.mocar.ui.detail.DetailEndTripStateFragment
import com.zallerex.mobikeapp.mocar.ui.detail.DetailFinishedStateFragment
import com.zallerex.mobikeapp.mocar.ui.detail.DetailInUseStateFragment
import com.zallerex.mobikeapp.mocar.ui.detail.DetailInitStateFragment
import com.zallerex.mobikeapp.mocar.ui.detail.DetailReservedStateFragment
import com.zallerex.mobikeapp.mocar.ui.detail.base.DetailBaseFragment
import com.zallerex.mobikeapp.mocar.ui.map.ActionSource
import com.zallerex.mobikeapp.mocar.ui.map.LoadedAction
import com.zallerex.mobikeapp.mocar.ui.map.MapViewport
import com.zallerex.mobikeapp.mocar.ui.map.MarkerSeletedAction
import com.zallerex.mobikeapp.mocar.ui.map.MidMapPresenter
import com.zallerex.mobikeapp.mocar.ui.map.markerFractory.CarMarkerFactory
import com.zallerex.mobikeapp.mocar.ui.map.markerFractory.CarParkingMarkerFactory
import com.zallerex.mobikeapp.mocar.ui.map.markerFractory.ParkingReturnMarkerFactory
import com.zallerex.mobikeapp.mocar.viewModel.MocarDetailViewModel
import com.zallerex.mobikeapp.mocar.widget.MocarTransitionSet
import com.zallerex.mobikeapp.mocar.widget.MocarUserGuideDialog
import com.zallerex.mobikeapp.ui.ErrorHandler.showErrorToast
import com.zallerex.mobikeapp.util.WebViewConfig
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.theme.ThemeColors
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.mocar_activity_detail.*
import org.snailya.kotlinparsergenerator.d

/**
 * 显示一个订单较为详细的信息
 * 展示是哪一种状态的 Order Summary
 */
class MocarDetailActivity : CarBaseActivity() {

    companion object {

        /**
         * Extra keys, kept private so that createIntent is the only shown way to build a matching
         * intent.
         */
        private val orderStatusArgKey: String = "ARG_ORDER_STATUS"

        private val orderIdArgKey: String = "ARG_ORDER_ID"

        /**
         * The status passed here is read back in onCreate, where 3 opens the end-trip card at once
         * without waiting for order data.
         */
        fun createIntent(parent: Activity, orderId: String, orderStatus: Int): Intent {
            return Intent(parent, MocarDetailActivity::class.java).apply {
                putExtra(orderIdArgKey, orderId)
                putExtra(orderStatusArgKey, orderStatus)
            }
        }
    }

    /**
     * Supplies the presenter's viewport on demand, so the button position is measured when the
     * presenter asks for it rather than at construction. The dp values are rounded to pixels with
     * +0.5f: at density 3, 56dp gives 168.5, which becomes 168 px, and 300dp gives 900 px.
     */
    private val mapConfig = object : ActionSource {
        override fun getAction(): MapViewport {
            return MapViewport((getDensity() * 56 + 0.5f).toInt(), customer_service2.getPositionRelativeTo(map.mapView).y, (getDensity() * 300 + 0.5f).toInt())
        }
    }

    private val startMarkerFactory = CarMarkerFactory(activity as PicassoProvider)

    private val parkingPlaceMarkerFactory = ParkingReturnMarkerFactory(activity as PicassoProvider)

    /**
     * Persisted flag, false by default, that stops the usage guide from being offered again once
     * its chain callback has set it to true.
     */
    private val haveShownUseCarGuide = PreferenceDefaultSubject(appPreferences(), "haveShowUseCar", false, d.c())

    /**
     * The two menu flags are set together by each show…State method; cancel takes priority when
     * both are true.
     */
    private var showCancelMenu = true

    private var showUsageGuideMenu = false

    /**
     * Defaults to 0 when the extra is missing.
     */
    private var orderStatus = 0

    private var orderId: String? = null

    /**
     * Becomes true after the first added-state event, so the order-summary observer in initMap is
     * registered only once per activity instance.
     */
    private var carLocated: Boolean = false

    private lateinit var map: MidMapPresenter

    private lateinit var detailViewModel: MocarDetailViewModel

    lateinit var guideDialog: MocarUserGuideDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.zallerex.mobikeapp.R.layout.mocar_activity_detail)
        title = "加载中..."
        // Status and id are read before initMap and the fragment setup, because showEndTripState
        // below passes orderId to its fragment.
        orderStatus = intent.getIntExtra(orderStatusArgKey, 0)
        orderId = intent.getStringExtra(orderIdArgKey)

        initMap(savedInstanceState)

        // Both buttons get circular ripple backgrounds. The radius is width / 2, which is only a
        // circle when the view is square, so a non-square layout fails fast in onCreate.
        arrayOf(customer_service2, locate_myself3).forEach {
            val color = ThemeColors.TRANSLUCENT_BLACK
            val layoutParams = it.layoutParams
            if (layoutParams.width != layoutParams.height) {
                throw Exception("The width and height should be the same!")
            }
            it.setBackgroundDrawable(rippleRoundedRect(null, color, layoutParams.width / 2))
        }
        textViewReturnPoint.setBackgroundDrawable(rippleRoundedRect(null, ThemeColors.TRANSLUCENT_BLACK, textViewReturnPoint.layoutParams.height / 2))
        textViewReturnPoint.setOnClickListener {
            startActivity(Intent(this, MocarReturnPointActivity::class.java))
        }

        //点击客服
        customer_service2.setOnClickListener {
            this.startActivity(BaseWebViewActivity.createIntent("", H5UrlBuilder.buildCarCustomServiceUrl()))
        }

        //定位用户自身
        locate_myself3.setOnClickListener {
            // With no current location fix, the tap does nothing.
            LocationServices.locationProvider.locationStream.getValue()?.let {
                map.moveCamera(it)
            }
        }

        // After recreation the fragment manager restores whatever state fragment was showing, so
        // the init fragment is added only on a fresh start. commitNow makes it visible to
        // findFragmentById right away.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, DetailInitStateFragment(), "initState")
                    .commitNow()
        }

        // LiveData delivers values only once the activity is started, so guideDialog, assigned
        // next, is set before showInUseState can read it.
        observeViewModels()

        guideDialog = MocarUserGuideDialog(activity)

        // 如果已经是 end trip 了就要从 extra 中读取而非等到 Booking 的回复
        if (orderStatus == 3) {
            showEndTripState()
        }
    }

    /**
     * loadCount drives a blocking progress dialog. A null count counts as 0, and any positive
     * count keeps the dialog up.
     */
    private fun observeViewModels() {
        detailViewModel = ViewModelProviders.of(this).get(MocarDetailViewModel::class.java)
        detailViewModel.loadCount.observe(this, Observer {
            if ((it ?: 0) > 0) {
                blockingProgressDialog()
            } else {
                dismissProgressDialog()
            }
        })

        // Any non-null booking switches the card to the reserved state. A null booking leaves the
        // current card as it is.
        OrderStateModel.bookingData.observe(this, Observer { booking ->
            booking?.let { showReservedState() }
        })

        // Maps order status to a card: 0 is in use, 1 is finished and 3 is end trip. Any other
        // status keeps the current card.
        OrderStateModel.orderSummaryData.observe(this, Observer {
            // 延后检查 booking/order 是否都已被取消
            MainThreadHandler.getMainHandler().post {
                if (OrderStateModel.orderSummaryData.value == null &&
                        OrderStateModel.bookingData.value == null) {
                    timber.log.Timber.i("order/booking canceled. quit now")
                }
            }

            it?.let {
                when (it.status) {
                    0 -> showInUseState()
                    1 -> showFinishedState()
                    3 -> showEndTripState()
                }
            }
        })
    }

    /**
     * 初始化地图
     */
    fun initMap(mapSavedState: Bundle?) {
        // Padding callback handed to the presenter, so padding is applied when the presenter runs
        // it rather than now.
        val mapPaddingAction = {
            map.setPadding(0, (getDensity() * 300 + 0.5f).toInt())
        }
        // When the synthetic map container is absent, none of the presenter setup or stream
        // subscriptions below happen.
        if (mapLayer != null) {

            map = MidMapPresenter(
                    this,
                    mapLayer,
                    pin_parent,
                    mapSavedState,
                    Runnable {
                        mapPaddingAction()
                    },
                    mapConfig,
                    null,
                    null,
                    null,
                    CarParkingMarkerFactory(activity as PicassoProvider)
            )

            // TODO: 初始不搜索
            map.getMapState().enabled = false
            // The presenter starts in a refreshing state with searching disabled, so markers come
            // only from the dispatches below.
            map.getMapState().refreshing = true
            // On entering the loading state, a booking puts the map in tracking mode and
            // dispatches the single booked-car marker. Location is copied only when a fix exists.
            // An order summary instead dispatches a LoadedAction with null markers, and
            // showCarOnMap later supplies the real list.
            map.getMapState().loadingState.observeChanges().subscribe { (enter, data, update) ->
                if (enter) {
                    OrderStateModel.bookingData.value?.let {
                        map.getMapState().trackingEnabled = true
                        map.getMapState().locationVisible = false
                        // The location is updated only when a current location fix exists.
                        LocationServices.locationProvider.locationStream.getValue()?.let { location ->
                            map.getMapState().location = location
                        }
                        map.dispatchAction(LoadedAction(listOf(startMarkerFactory.create(it.carInfo)), startMarkerFactory))
                    }
                    OrderStateModel.orderSummaryData.value?.let {
                        map.dispatchAction(LoadedAction(null, parkingPlaceMarkerFactory))
                    }
                }
            }

            // On selection, data is dereferenced with !!, so an enter event must carry marker
            // data. Selecting a parking location publishes it to the view model, and leaving the
            // selected state clears it by posting null.
            map.getMapState().selectedState.observeChanges().subscribe { (enter, data, update) ->
                if (enter) {
                    (data!!.markerOption.data as? MocarParkingLocation)?.let {
                        detailViewModel.parkingLocation.postValue(it)
                    } ?: (data.markerOption.data as? MocarCarInfo)?.let {
                    }
                } else {
                    detailViewModel.parkingLocation.postValue(null)
                }
            }

            // Time of the last parking search in ms. Starting at 0 makes the first comparison
            // true, so the first showCarOnMap always searches.
            var elapsed = 0L

            // Each time markers are added, the booked car, if any, is selected.
            map.getMapState().addedState.observeChanges().subscribe {
                val (enter, data, update) = it
                if (enter) {
                    OrderStateModel.bookingData.value?.let {
                        map.dispatchAction(MarkerSeletedAction(it.carInfo))
                    }
                    // The observer registered here stays tied to the activity lifecycle, so every
                    // later order-summary update re-places the car on the map.
                    if (!carLocated) {
                        //第一次进入地图搜索完成时，在Map中心点显示车辆
                        OrderStateModel.orderSummaryData.observe(this, Observer {
                            it?.let {
                                // showCarOnMap needs the search centre from loadingState, so
                                // updates that arrive before any loading data are skipped.
                                if (map.getMapState().loadingState.hasData()) {
                                    // The left operand is evaluated before the apply block resets
                                    // elapsed, so the flag compares against the previous search
                                    // time. If the last search was 6 minutes ago, 360000 > 300000
                                    // gives true, a new search runs and elapsed becomes now. An
                                    // update 1 minute later gives false and reuses the stored
                                    // markers.
                                    showCarOnMap(map.getMapState().loadingState.getNonNullData().location, it.carInfo, System.currentTimeMillis() - elapsed > 5 * 60 * 1000L.apply { elapsed = System.currentTimeMillis() })
                                }
                            }
                        })
                        carLocated = true
                    }
                }
            }
        }

    }

    /**
     * 车辆位置显示在Map中心点的代码段
     */
    fun showCarOnMap(searchCenter: Location, carInfo: MocarCarInfo, newAvailableParkingSearch: Boolean) {
        // The car marker becomes the map's last marker, tracking is turned off and the map
        // location is set to the car's location.
        val mocarItem = startMarkerFactory.create(carInfo)
        map.getMapState().lastMarker = mocarItem
        map.getMapState().trackingEnabled = false
        map.getMapState().locationVisible = true
        map.getMapState().location = carInfo.location

        // Markers are visible only while the car is unlocked. For example, lockState false means
        // visibility should be true; if it is currently false, the map is recentred and the flag
        // updated. When visibility already matches, neither call is made.
        if (!carInfo.lockState != map.getMapState().markersVisible) {
            map.recenterMap(!carInfo.lockState)
            map.getMapState().markersVisible = !carInfo.lockState
        }
        if (newAvailableParkingSearch) {
            // Parking locations are fetched for the search centre's city. The parking markers are
            // stored in map state for reuse and then dispatched with the car marker appended. On
            // error, a null marker list is dispatched.
            MocarApi.listParkingLocations(searchCenter.cityCode)
                    .subscribe(Consumer {
                        val markers = it.data.list.map {
                            parkingPlaceMarkerFactory.create(it, false)
                        }
                        map.getMapState().markers = markers
                        map.dispatchAction(LoadedAction(markers + mocarItem, parkingPlaceMarkerFactory))
                    }, Consumer {
                        map.dispatchAction(LoadedAction(null, parkingPlaceMarkerFactory))
                    }).let {
                        // Ties the subscription to the activity so it is disposed with it.
                        beforeDestroy(it)
                    }
        } else {
            (map.getMapState().markers?.let { it + mocarItem } ?: listOf(mocarItem)).let {
                map.dispatchAction(LoadedAction(it, parkingPlaceMarkerFactory))
            }
        }

        val location = carInfo.location
        // The camera jumps to the car without animation after the markers have been dispatched.
        map.moveCamera(location, animate = false)
    }

    /**
     * At most one item is added, always with id 0. Its text depends on the flags, and cancel wins
     * if both flags are set.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (showCancelMenu) {
            menu.add(Menu.NONE, 0, 0, "取消预约")
        } else if (showUsageGuideMenu) {
            menu.add(Menu.NONE, 0, 0, "用车指南")
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Forces the single item into the action bar instead of the overflow menu.
        menu.findItem(0)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // 取消预约或用车指南
            0 -> {
                if (showCancelMenu) {
                    // cancelBooking emits the number of cancellations left. A positive count asks
                    // for confirmation, and confirming opens the cancel page for the current
                    // booking id. Zero or less shows a toast saying today's bookings are used up,
                    // and errors go to showErrorToast.
                    detailViewModel.cancelBooking()
                            .subscribe(Consumer {
                                if (it > 0) {
                                    alert("取消预约",
                                            "当前剩余${it}次取消机会，您确定取消吗？",
                                            MessageAction("取消预订", {
                                                OrderStateModel.bookingData.value?.id?.let {
                                                    startActivity(BaseWebViewActivity.createIntent("", H5UrlBuilder.buildCancelOrderUrl(it)))
                                                }
                                            }),
                                            MessageAction("暂不取消"))
                                } else {
                                    showToast("抱歉，今日预约次数已用完")
                                }
                            }, Consumer {
                                showErrorToast(it)
                            })
                    // The cancel branch consumes the event. The guide branch opens its page and
                    // then falls through to super.
                    return true
                } else if (showUsageGuideMenu) {
                    startActivity(WebViewConfig.buildUrlIntent(H5UrlBuilder.buildCarHelpsGuideUrl()))
                }
            }
            1 -> {
                supportFragmentManager.findFragmentById(R.id.fragment_container)
                        ?.takeIf { it is DetailFinishedStateFragment }
                        ?.let { (it as DetailFinishedStateFragment).showErrorDialog() }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each show…State method only replaces the fragment when a different type is showing, so
     * repeated LiveData emissions do not recreate the card. The delayed transition animates
     * card_frame across the replace, and commitNow makes the new fragment visible to later
     * findFragmentById calls.
     */
    private fun showReservedState() {
        showCancelMenu = true
        showUsageGuideMenu = false
        invalidateOptionsMenu()
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) !is DetailReservedStateFragment) {
            TransitionManager.beginDelayedTransition(card_frame, MocarTransitionSet())
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, DetailReservedStateFragment(), "reservedState")
                    .commitNow()
            title = "当前预约"
        }
    }

    private fun showInUseState() {
        showCancelMenu = false
        showUsageGuideMenu = true
        invalidateOptionsMenu()
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) !is DetailInUseStateFragment) {
            TransitionManager.beginDelayedTransition(card_frame, MocarTransitionSet())
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, DetailInUseStateFragment(), "inUseState")
                    .commitNow()
            // The title comes from the current order status code.
            title = OrderStateModel.OrderStatus.fromCode(OrderStateModel.orderSummaryData.value?.status).title
        }
        // The guide is offered only to new users who have not completed it, when no dialog is
        // already showing and the order has a car type.
        if (OrderStateModel.newUserData.value == true) {
            if (!haveShownUseCarGuide.getValue()) {
                if (!guideDialog.isShowing) {
                    val carType = OrderStateModel.orderSummaryData.value?.carInfo?.carType
                    carType?.let {
                        MocarApi.getUsingGuide(carType.toString()).subscribe(Consumer {
                            if (it.isNotEmpty()) {
                                val dialog = guideDialog
                                // isShowing is checked again because the guide arrives
                                // asynchronously, and a dialog may have opened in the meantime.
                                if (!dialog.isShowing) {
                                    // The dialog cannot be dismissed by back or by outside taps.
                                    // The preference is set only through the callback given to
                                    // buildGuideChain.
                                    dialog.setCancelable(false)
                                    dialog.setCanceledOnTouchOutside(false)
                                    dialog.show()
                                    val chain = dialog.buildGuideChain(it) { haveShownUseCarGuide.setValue(true) }
                                    dialog.showCard(chain, false)
                                }
                            }
                        }, Consumer {
                            it.printStackTrace()
                        }).let {
                            beforeDestroy(it)
                        }
                    }
                }
            }
        }
    }

    private fun showFinishedState() {
        showCancelMenu = false
        showUsageGuideMenu = false
        invalidateOptionsMenu()
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) !is DetailFinishedStateFragment) {
            TransitionManager.beginDelayedTransition(card_frame, MocarTransitionSet())
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, DetailFinishedStateFragment(), "paymentState")
                    .commitNow()
            title = OrderStateModel.OrderStatus.fromCode(OrderStateModel.orderSummaryData.value?.status).title
        }
    }

    private fun showEndTripState() {
        showCancelMenu = false
        showUsageGuideMenu = false
        invalidateOptionsMenu()
        // The end-trip card hides the return-point, locate and customer-service buttons, and they
        // are not shown again anywhere here.
        textViewReturnPoint.visibility = View.GONE
        locate_myself3.visibility = View.GONE
        customer_service2.visibility = View.GONE        //隐藏这三个UI组件

        if (supportFragmentManager.findFragmentById(R.id.fragment_container) !is DetailEndTripStateFragment) {
            TransitionManager.beginDelayedTransition(card_frame, MocarTransitionSet())
            // The fragment receives the order id from the intent under the key "orderId". It may
            // be null if the extra was missing.
            val bundle = Bundle()
            bundle.putString("orderId",orderId)
            val fragment = DetailEndTripStateFragment()
            fragment.arguments = bundle
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment, "payedState")
                    .commitNow()
            title = "行程结束"
        }
    }

    /**
     * The current state fragment gets the first chance to consume back. Otherwise the default
     * behaviour runs.
     */
    override fun onBackPressed() {
        (supportFragmentManager.findFragmentById(R.id.fragment_container) as? DetailBaseFragment)?.let {
            if (it.isBackHandled()) {
                return
            }
        }
        super.onBackPressed()
    }
}
