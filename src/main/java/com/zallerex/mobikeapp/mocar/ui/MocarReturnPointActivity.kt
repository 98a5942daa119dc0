/*
 * Shows a map of car-return parking points for the current city, plus a collapsible list of the
 * same points sorted by distance. onCreate wires the address search and the location button, then
 * initMap builds a MidMapPresenter. The presenter's loading state triggers the parking request,
 * and the result feeds both the map markers and the view model's parkingLocations, whose observer
 * fills the list. The view model's lockable flag switches between map mode (false) and full-screen
 * list mode (true). Back presses, list taps and the bottom bar all write that flag, while marker
 * selection opens or hides a detail card.
 */
package com.zallerex.mobikeapp.mocar.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.transition.TransitionManager
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.android.screenDensity
import com.zallerex.infrastructure.animation.PinLoadingParent
import com.zallerex.infrastructure.basic.BaseFrameLayout
import com.zallerex.infrastructure.basic.BaseImageView
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.infrastructure.map.MidMapper
import com.zallerex.infrastructure.map.MarkerOption2
import com.zallerex.infrastructure.map.invokeThirdPartyMapNavigation
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.base.CarBaseActivity
import com.zallerex.mobikeapp.car.common.ui.AddressSearchActivity
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.mocar.api.MocarApi
import com.zallerex.mobikeapp.mocar.data.MocarCarInfo
import com.zallerex.mobikeapp.mocar.data.MocarOpenCity
import com.zallerex.mobikeapp.mocar.data.MocarOrderSummary
import com.zallerex.mobikeapp.mocar.data.MocarParkingLocation
import com.zallerex.mobikeapp.mocar.model.OrderStateModel
import com.zallerex.mobikeapp.mocar.ui.map.ActionSource
import com.zallerex.mobikeapp.mocar.ui.map.MapViewport
import com.zallerex.mobikeapp.mocar.ui.map.MarkerSeletedAction
import com.zallerex.mobikeapp.mocar.ui.map.LoadedAction
import com.zallerex.mobikeapp.mocar.ui.map.MidMapPresenter
import com.zallerex.mobikeapp.mocar.ui.map.markerFractory.CarMarkerFactory
import com.zallerex.mobikeapp.mocar.ui.map.markerFractory.CarParkingMarkerFactory
import com.zallerex.mobikeapp.mocar.ui.map.markerFractory.ParkingReturnMarkerFactory
import com.zallerex.mobikeapp.mocar.viewModel.MocarDetailViewModel
import com.zallerex.mobikeapp.model.event.PoiLocation
import com.zallerex.mobikeapp.mocar.widget.MocarTransitionSet
import com.zallerex.mobikeapp.mocar.ui.parking.CarReturnListAdapter
import com.zallerex.theme.ThemeColors

/**
 * The map, the list and the detail card share one MidMapPresenter and one MocarDetailViewModel,
 * both set in onCreate before any observer can fire.
 */
class MocarReturnPointActivity : CarBaseActivity() {

    /**
     * Passed to MidMapPresenter as its ActionSource.
     */
    private val mapConfigProvider = MapConfigProvider()
    private lateinit var map: MidMapPresenter
    private lateinit var viewModel: MocarDetailViewModel
    /**
     * Empty until filled just before the lockable observer is registered; the list height in list
     * mode is computed from it.
     */
    private val displayMetrics = DisplayMetrics()
    /**
     * One transition instance is reused for every list expand and collapse, while the detail card
     * builds a new MocarTransitionSet each time.
     */
    private val bottomCardTransition = MocarTransitionSet()
    /**
     * Returns MapViewport(0, 0) on every call, whatever the map state.
     */
    private class MapConfigProvider : ActionSource {
        override fun getAction(): MapViewport = MapViewport(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mocar_activity_return_point)
        // The view model is obtained through the provider for `activity`, so its lockable and
        // parkingLocations LiveData persist across configuration changes.
        viewModel = ViewModelProviders.of(activity)[MocarDetailViewModel::class.java]

        // Runs before the click listeners below, because those listeners call into `map`, a
        // lateinit that initMap assigns.
        initMap(savedInstanceState)

        findViewById<TextView>(R.id.start_address).text = "搜索目的地附近还车网点"
        findViewById<TextView>(R.id.start_address)
                .setOnClickListener {
                    // The chosen place only recentres the camera, with false as the second
                    // argument; it does not reload parking points, so the list stays tied to the
                    // original city.
                    AddressSearchActivity.launcher.startSearch(this, true,
                            object : AddressSearchActivity.SearchResultListener {
                                override fun onSearchResult(position: PoiLocation, place: String) {
                                    // The search result carries bare latitude and longitude, so
                                    // the coordinate type is taken from the shared location
                                    // provider to build a Location the map accepts.
                                    map.moveCamera(Location(position.latitude, position.longitude, LocationServices.locationProvider.coordinateType), false)
                                }
                            })
                }

        // map_location_button
        val backgroundColor = ThemeColors.TRANSLUCENT_BLACK
        // the button must be square
        val radius = findViewById<BaseImageView>(R.id.map_location_button)
                .let {
                    // The side length is read from the layout params, not from the measured size,
                    // because the view has not been laid out yet during onCreate.
                    val width = it.layoutParams.width
                    val height = it.layoutParams.height
                    if (width == height) {
                        width
                    } else {
                        // A non-square layout fails at startup with an exception instead of
                        // producing a distorted background.
                        throw Exception("The width and height should be the same!")
                    }
                }
        // The ripple background receives half the side length as its radius. For example, a 96 px
        // square button gets a radius of 48.
        findViewById<BaseImageView>(R.id.map_location_button).setBackgroundDrawable(rippleRoundedRect(
                null,
                backgroundColor,
                radius / 2
        ))
        findViewById<BaseImageView>(R.id.map_location_button)
                .setOnClickListener {
                    // Uses only the last cached location; if the stream holds no value yet, the
                    // tap does nothing.
                    LocationServices.locationProvider.locationStream.getValue()?.let { location ->
                        map.moveCamera(location)
                    }
                }
    }

    override fun onStart() {
        super.onStart()

        // The view model's work is tied to the visible lifetime: started here and stopped in
        // onStop.
        viewModel.start()
    }

    override fun onStop() {
        super.onStop()
        viewModel.stop()
    }

    /**
     * The location button is visible only in map mode (lockable false). Then back behaves
     * normally; otherwise back collapses the full-screen list by setting lockable to false instead
     * of leaving.
     */
    override fun onBackPressed() {
        val listView = findViewById<BaseImageView>(R.id.map_location_button)
        if (listView.getVisibility() == View.VISIBLE) {
            super.onBackPressed()
        } else {
            viewModel.lockable.value = false
        }
    }

    /**
     * Registers the map, order, list and lockable observers. It must run after setContentView,
     * since each step looks up views by id.
     */
    private fun initMap(savedInstanceState: Bundle?) {
        val mapLayer = findViewById<FrameLayout>(R.id.mapLayer)
        val layer = findViewById<PinLoadingParent>(R.id.pin_parent)
        val parkingFactory = CarParkingMarkerFactory(activity)
        map = MidMapPresenter(
                this,
                mapLayer,
                layer,
                savedInstanceState,
                null,
                mapConfigProvider,
                null,
                null,
                null,
                parkingFactory
        )

        // carFactory
        val carFactory = CarMarkerFactory(activity)

        // The fallback to the cached device location uses !!, so with no map centre and no cached
        // location this throws a NullPointerException. The resolved centre is captured once and
        // reused for sorting, the list adapter and reverse geocoding.
        val location = map.getCenterLocation() ?: LocationServices.locationProvider.locationStream.getValue()!!
        val mocarCity = location.cityName
        val center = location

        // On entering the loading state, the map is disabled and the car marker, if the order has
        // a car, is built. Parking points for the city code in the loading payload are then
        // fetched, and the result or failure is reported back through a LoadedAction.
        map.getMapState().loadingState
                .observeChanges()
                .subscribe { (enter, loading, _) ->
                    if (enter) {
                        map.getMapState().enabled = false
                        val carInfo = OrderStateModel.orderSummaryData.value?.carInfo
                        val mockMarker : MarkerOption2? = carInfo?.let {
                            carFactory.create(it)
                        }

                        // The map's location becomes the car's position when an order car exists,
                        // otherwise the captured centre.
                        map.getMapState().location = carInfo?.location ?: center

                        val markerFactory = ParkingReturnMarkerFactory(activity)
                        // The request subscription is handed to beforeDestroy rather than kept in
                        // a field.
                        beforeDestroy(
                                MocarApi
                                        .listParkingLocations(loading!!.location.cityCode)
                                        .subscribe({
                                            val markers = it.data.list.map {
                                                markerFactory.create(it, false)
                                            }
                                            // The list view gets the points in ascending distance
                                            // from the captured centre, not from the car. For
                                            // example, points at 1.2 and 0.4 are listed as 0.4
                                            // then 1.2. The map markers above keep the server
                                            // order.
                                            viewModel.parkingLocations.postValue(it.data.list.sortedWith(Comparator { p1, p2 ->
                                                compareValues(p1.location.distance(center),
                                                        p2.location.distance(center))
                                            }))

                                            // The car marker is appended after the parking
                                            // markers, so both kinds are loaded together in a
                                            // single action.
                                            if (mockMarker != null) {
                                                map.dispatchAction(
                                                        LoadedAction(
                                                                markerOptions = markers + listOf(mockMarker),
                                                                markerFactory = markerFactory
                                                        )
                                                )
                                            } else {
                                                map.dispatchAction(
                                                        LoadedAction(
                                                                markerOptions = markers,
                                                                markerFactory = markerFactory
                                                        )
                                                )
                                            }
                                        }, {
                                            // 请求失败时只显示车辆标记
                                            map.dispatchAction(
                                                    LoadedAction(
                                                            markerOptions = mockMarker?.let { listOf(it) },
                                                            markerFactory = markerFactory
                                                    )
                                            )
                                        })
                        )
                    }
                }

        // On entering selection, a parking tag opens its detail card and an open-city tag
        // recentres on that city; other tag types are ignored. Leaving selection restores the
        // bottom bar and hides the card.
        map.getMapState()
                .selectedState
                .observeChanges()
                .subscribe { (enter, selection, _) ->
                    if (enter) {
                        // Assumes the selected state always carries a selection when entered; a
                        // null selection throws here.
                        val tag = selection!!.markerOption.data
                        when (tag) {
                            is MocarParkingLocation -> {
                                showParkingDetail(tag)
                            }
                            is MocarOpenCity -> {
                                // 转换地图焦点到中心位置
                                map.moveCamera(tag.location)
                            }
                        }
                    } else {
                        findViewById<View>(R.id.parkBottom).visibility = View.VISIBLE
                        hideBottomCard()
                    }
                }


        // Moves the existing car marker when the order summary changes, but only after the map has
        // loaded markers. Before that, the loading step reads the summary directly.
        OrderStateModel.orderSummaryData.observe(this, Observer<MocarOrderSummary> {
            it?.let { summary ->
                if (map.getMapState().loadingState.hasData()) {
                    val carMarker = map.getMarkers().firstOrNull { it.tag is MocarCarInfo }
                    map.updateMarker(carMarker, summary.carInfo, false)
                }
            }
        })

        // A non-null empty list shows the no-points message. A null or non-empty list shows the
        // city title, and only a non-null list installs the adapter.
        viewModel.parkingLocations.observe(this, Observer<List<MocarParkingLocation>> { locations ->
            // set bottom card
            if (null != locations && locations.size == 0) {
                findViewById<TextView>(R.id.bottomText).text = "该市暂无还车网点"
            } else {
                // When the resolved location has no city name, the title comes from a Baidu
                // reverse geocode of the centre. It falls back to generic text if there is no POI
                // info and shows a toast on failure.
                if (mocarCity.isNullOrBlank()) {
                    val imp = MidMapper.create(ImplementationType.BAIDU)
                    imp.reverseGeocode(center)
                            .subscribe(
                                    {
                                        findViewById<TextView>(R.id.bottomText).text =
                                                it.poiInfo?.let { "查看${it.city}全部还车网点" }
                                                        ?: "查看当前城市全部还车网点"
                                    },
                                    {
                                        showToast("网络错误")
                                    })
                } else {
                    findViewById<TextView>(R.id.bottomText).text = "查看${mocarCity}全部还车网点"
                }

                locations?.let { data ->
                    val listView = findViewById<ListView>(R.id.listView)
                    // A row tap first collapses the list, then selects the matching marker. The
                    // marker is selected only once markers have been added to the map, so taps
                    // that come earlier just collapse the list.
                    listView.adapter = CarReturnListAdapter(this, data, center, {
                        viewModel.lockable.value = false
                        it?.let {
                            if (map.getMapState().addedState.hasData()) {
                                map.dispatchAction(MarkerSeletedAction(it))
                            }
                        }
                    })
                    // Tapping the bottom bar expands the list by setting lockable to true, which
                    // the observer below turns into list mode.
                    findViewById<View>(R.id.parkBottom)
                            .setOnClickListener {
                                viewModel.lockable.value = true
                            }
                }
            }
        })

        (windowManager).defaultDisplay.getMetrics(displayMetrics)
        // The transition is begun before either branch, so the visibility and height changes
        // animate. A null value begins the transition but changes nothing.
        viewModel.lockable.observe(this, Observer<Boolean> { locked ->
            findViewById<ListView>(R.id.listView).let {
                TransitionManager.beginDelayedTransition(it.parent as ViewGroup, bottomCardTransition)
            }

            if (locked == true) {
                findViewById<TextView>(R.id.start_address).visibility = View.GONE
                title = "还车网点列表"
                supportActionBar?.setHomeAsUpIndicator(R.drawable.common_ab_close_black)
                findViewById<BaseImageView>(R.id.map_location_button)
                        .visibility = View.GONE
                findViewById<View>(R.id.parkBottom).visibility = View.GONE
                findViewById<ListView>(R.id.listView)
                        .apply {
                            // The list fills the screen height minus 80 dp. For example, with a
                            // density of 3.0 and 2340 px of height, 2340 − (240.5).toInt() gives
                            // 2100 px.
                            this.layoutParams.height = displayMetrics.heightPixels - (screenDensity * 80 + 0.5f).toInt()
                        }
            } else if (locked == false) {
                findViewById<TextView>(R.id.start_address).visibility = View.VISIBLE
                title = ""
                supportActionBar?.setHomeAsUpIndicator(R.drawable.common_ab_back_black)
                findViewById<BaseImageView>(R.id.map_location_button)
                        .visibility = View.VISIBLE
                findViewById<View>(R.id.parkBottom).visibility = View.VISIBLE
                findViewById<ListView>(R.id.listView)
                        .apply {
                            // The expression evaluates to (0 + 0.5).toInt() = 0, so the list
                            // collapses to zero height in map mode.
                            this.layoutParams.height = (screenDensity * 0 + 0.5f).toInt()
                        }
            }
        })
    }

    /**
     * Fills the bottom card from the selected point and hides the bottom bar. A point counts as
     * full when parkingCount equals capacity: for example, 20 of 20 shows the no-space label and
     * hides the divider and navigate button, while 19 of 20 does the reverse.
     */
    private fun showParkingDetail(marker: MocarParkingLocation) {
        findViewById<BaseFrameLayout>(R.id.bottom_card).let {
            TransitionManager.beginDelayedTransition(it.parent as ViewGroup, MocarTransitionSet())
        }
        findViewById<View>(R.id.parkBottom).visibility = View.GONE
        findViewById<BaseFrameLayout>(R.id.bottom_card).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textViewParkingName).text = marker.name
        findViewById<TextView>(R.id.textViewAddress).text = marker.address

        val flag = marker.parkingCount == marker.capacity
        findViewById<TextView>(R.id.textViewNoCar).text = "暂无车位"
        findViewById<TextView>(R.id.textViewNoCar).visibility = if (flag) View.VISIBLE else View.INVISIBLE
        for (v in listOf<View>(findViewById<View>(R.id.viewDivider), findViewById<TextView>(R.id.viewNavigate))) {
            v.visibility = if (flag) View.INVISIBLE else View.VISIBLE
        }

        // The listener is replaced on each call, so it always navigates to the point most recently
        // shown. A null intent means no supported map app was found, and a toast is shown instead.
        findViewById<TextView>(R.id.viewNavigate).setOnClickListener {
            // Requires a current device location; nothing happens while none is cached.
            val location = LocationServices.locationProvider.locationStream.getValue()
                    ?: return@setOnClickListener
            val intent = invokeThirdPartyMapNavigation(
                    from = location,
                    to = marker.location,
                    toName = marker.address
            )

            if (null != intent) {
                startActivity(intent)
            } else {
                showToast("手机未安装支持的地图软件")
            }
        }
    }

    /**
     * Only hides the card. The selection observer restores the bottom bar just before calling
     * this.
     */
    private fun hideBottomCard() {
        findViewById<BaseFrameLayout>(R.id.bottom_card).let {
            TransitionManager.beginDelayedTransition(it.parent as ViewGroup, MocarTransitionSet())
        }
        findViewById<BaseFrameLayout>(R.id.bottom_card).visibility = View.GONE
    }

}
