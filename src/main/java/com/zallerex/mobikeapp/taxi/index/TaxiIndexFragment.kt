/*
 * Drives a taxi booking home screen made of a map with a start pin, a form for start point, end
 * point and time, a status bar for unfinished or unpaid orders, and an ad banner. The start point
 * comes either from the map pin (onPointSelected) or from address search, and its city is compared
 * with the location provider's current city. The end point comes only from address search, and its
 * city code is filled in by reverse geocoding. Once both points exist, checkCanAsk hands them to
 * TaxiIndexPresenter.notifyRoute, and the presenter answers through setLocations, which opens the
 * booking screen. The presenter also reports order status through showLoading, hideLoading,
 * showOrderRoute and showPriceEstimate, each of which reveals the form and sets the status bar.
 * The pickType field tells the shared reverse-geocode callback which of the two points was just
 * picked.
 */
package com.zallerex.mobikeapp.taxi.index

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.baidu.middleware.map.LatLng
import com.baidu.middleware.search.OnGetGeocodeResultListener
import com.baidu.middleware.search.ReGeoCodeResult
import com.baidu.middleware.util.ZallerexCityCodeConverter
import com.zallerex.android.app.MessageAction
import com.zallerex.android.density
import com.zallerex.android.graphics.rippleColor
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.android.graphics.ColorUtils.withAlpha
import com.zallerex.android.setVisibleOrGone
import com.zallerex.infrastructure.animation.PinLoadingParent
import com.zallerex.infrastructure.basic.BaseFrameLayout
import com.zallerex.infrastructure.basic.BaseTextView
import com.zallerex.infrastructure.theme.ThemeColors
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.activity.riding.MyTripsWebActivity
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.car.api.response.NearByBean
import com.zallerex.mobikeapp.car.base.CarBaseFragment
import com.zallerex.mobikeapp.car.common.ui.AddressSearchActivity
import com.zallerex.mobikeapp.car.map.LabelFormatter
import com.zallerex.mobikeapp.car.map.MapHolder
import com.zallerex.mobikeapp.car.map.MyLocationController
import com.zallerex.mobikeapp.car.map.NearbyCarMapPresenter
import com.zallerex.mobikeapp.car.trip.RideTabs
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.carpool.index.dialog.TimeSelectDialog
import com.zallerex.mobikeapp.carpool.index.dialog.TimeSelectDialog.TimeSelectListener
import com.zallerex.mobikeapp.carpool.index.model.CarAdsBean
import com.zallerex.mobikeapp.carpool.index.model.CarIndexAdModel
import com.zallerex.mobikeapp.model.event.PoiLocation
import com.zallerex.mobikeapp.taxi.trip.detail.TaxiDetailActivity
import com.zallerex.mobikeapp.taxi.trip.result.TaxiResultActivity
import com.zallerex.mobikeapp.taxi.widget.TaxiFormView
import com.zallerex.mobikeapp.taxi.widget.TaxiFormView.FormListener
import com.zallerex.mobikeapp.taxi.widget.impl.FormView
import com.zallerex.mobikeapp.util.LocationProviderHolder
import com.zallerex.mobikeapp.widget.LoadingToastView
import com.zallerex.mobikeapp.widget.ShapeImageView
import com.zallerex.theme.ThemeColors as Color
import zallerex.android.common.services.ServiceLocator

import java.util.Date

/**
 * Acts as the presenter's TaxiIndexView and as the map's MyLocationCallbacks, so map pin events
 * and presenter results both land in this class.
 */
class TaxiIndexFragment : CarBaseFragment(), MyLocationController.MyLocationCallbacks, TaxiIndexView {
    private lateinit var presenter: TaxiIndexPresenter
    private var name: String? = null
    private lateinit var mapHolder: MapHolder
    private lateinit var mapPlanningView: NearbyCarMapPresenter
    /**
     * Epoch millis chosen in the time picker, or 0 if nothing was picked. It is passed unchanged
     * into the booking intent.
     */
    private var selectedTime: Long = 0
    private var timePicker: TimeSelectDialog? = null
    private lateinit var formView: TaxiFormView
    private var startLocation: LocationPoint? = null
    private var endLocation: LocationPoint? = null
    /**
     * Set to 0 when the start point was picked and to 1 when the end point was picked, always
     * before reverseGeocode is called. The geocode callback reads it to decide which point gets
     * the city code.
     */
    private var pickType: Int = 0
    private var statusBarVisible: Boolean = false
    private var dialog: AlertDialog? = null
    private var adInfo: CarIndexAdModel? = null
    /**
     * Holds the view inflated by the first createView call, so later view creations reuse the same
     * hierarchy instead of inflating again.
     */
    private var cachedView: View? = null
    private var savedState: Bundle? = null
    /**
     * Replaced in onCreate by the argument value. Bundle.getInt yields 0 when the key is absent,
     * and the result is null when there are no arguments.
     */
    private var tripMode: Int? = RideTabs.TAXI
    /**
     * Paging values that are only forwarded to TimeSelectDialog.show.
     */
    private var pageNum = 1
    private var pageSize = 15

    /**
     * Every point click first requires a logged-in account. If the user is not logged in, it
     * starts login and drops the click.
     */
    private var formListener = object : FormListener {
        override fun onEndPointClick() {
            if (!ServiceLocator.getServices().account.isLoggedIn) {
                ServiceLocator.getServices().account.login(getZallerexActivity())
                return
            }
            AddressSearchActivity.launcher.startSearch(getZallerexActivity(), false, object : AddressSearchActivity.SearchResultListener {
                override fun onSearchResult(position: PoiLocation, place: String) {
                    formView.setEndPoint(place)
                    // The city code starts empty and is filled by the reverse-geocode callback,
                    // which then calls checkCanAsk.
                    endLocation = LocationPoint(position.latitude, position.longitude, "", place)
                    pickType = 1
                    val latLng = toLatLng(position)
                    reverseGeocode(latLng)
                }
            })
        }

        override fun onTimeClick() {
            // timePicker is created in initViews, so a click before the view exists does nothing.
            timePicker?.show(Date(), pageNum, pageSize, Date(System.currentTimeMillis()))
        }

        override fun onLocationClick() {
            mapPlanningView.resetAPointToMyLocation(true)
        }

        override fun onStartPointClick() {
            if (!ServiceLocator.getServices().account.isLoggedIn) {
                ServiceLocator.getServices().account.login(getZallerexActivity())
                return
            }
            AddressSearchActivity.launcher.startSearch(getZallerexActivity(), true, object : AddressSearchActivity.SearchResultListener {
                override fun onSearchResult(position: PoiLocation, place: String) {
                    formView.setStartPoint(place)
                    // Marking the start point here makes the geocode callback run the city check
                    // instead of the route check.
                    pickType = 0
                    val latLng = toLatLng(position)
                    // Moves the map's start pin to the searched place and loads nearby cars around
                    // it.
                    mapPlanningView.setAPointLocation(latLng)
                    startLocation = LocationPoint(position.latitude, position.longitude, "", place)
                    presenter.loadNearby(position.latitude, position.longitude, RideTabs.PREMIER, place)
                    reverseGeocode(latLng)
                }
            })
        }
    }

    /**
     * Returns the icon of the first adInfo.carIcons entry whose carType equals vehicleType and
     * whose icon is non-empty. For example, with entries (type 1, ""), (type 1, "a") and
     * vehicleType 1, it returns "a". It returns "" when no ad data has arrived or nothing matches.
     */
    private var nearbyNameResolver: LabelFormatter = object : LabelFormatter {
        override fun formatLabel(vehicleType: Int): String {
            adInfo?.carIcons?.let { list ->
                if (list.isNotEmpty()) {
                    for (i in list.indices) {
                        if (list[i].carType == vehicleType && !TextUtils.isEmpty(list[i].icon)) {
                            return list[i].icon!!
                        }
                    }
                }
            }
            return ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        name = arguments?.getString(argNameKey)
        tripMode = arguments?.getInt(tripModeKey)
        presenter = TaxiIndexPresenter(this)
        savedState = savedInstanceState
    }

    /**
     * Reuses cachedView, so a view that is created again keeps its earlier widgets. initViews
     * still runs again from onViewCreated.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        if (cachedView == null) {
            cachedView = inflater.inflate(R.layout.taxi_index_fragment, container, false)
        }
        return cachedView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        presenter.setListener(this)
        // Triggers the order load that setTripMode defers while no view exists.
        tripMode?.let {
            setTripMode(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Travel status is reloaded on every resume, so the status bar reflects orders changed on
        // other screens.
        presenter.refreshTravelStatus()
        mapHolder.resume()
        mapPlanningView.flushPendingOps()
    }

    override fun onPause() {
        super.onPause()
        mapPlanningView.pause()
        mapHolder.pause()
        presenter.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the map-loaded callback of this map presenter from the holder and detaches
        // the view from the presenter, so late results do not reach a dead view.
        mapHolder.getCallbacks().remove(mapPlanningView::onMapLoaded)
        presenter.setListener(null)
    }

    /**
     * Safe to call before the view exists. The mode is stored, and loading waits for
     * onViewCreated.
     */
    fun setTripMode(tripMode: Int) {
        this.tripMode = tripMode
        if (cachedView != null) {
            presenter.loadTravelOrder(tripMode)
        }
    }

    /**
     * Runs on each view creation. The form stays hidden until a presenter status callback shows
     * it.
     */
    private fun initViews() {
        formView = requireView().findViewById(R.id.taxi_form_view)
        formView.setFormListener(formListener)
        formView.setFormType(1)
        val formView = requireView().findViewById<FormView>(R.id.taxi_form_view)
        formView.setVisibility(View.GONE)
        val mapViewContainer = requireView().findViewById<FrameLayout>(R.id.mapview_container)
        if (mapViewContainer != null) {
            // With the cached view, initViews can run again. The previous map holder is destroyed
            // before a new one is built in the same container.
            if (::mapHolder.isInitialized) {
                mapHolder.destroy()
            }
            mapHolder = MapHolder(requireView().getContext())
            // Map camera state is restored from the Bundle saved with onCreate, under the
            // "carMapStatus" key.
            val mapState = savedState?.getBundle("carMapStatus")
            mapHolder.createMapView(mapViewContainer, requireView().findViewById<LinearLayout>(R.id.search_center_overlay), mapState)
            mapPlanningView = NearbyCarMapPresenter(mapHolder, this)
        }
        // A picked time updates both the form text and selectedTime, which setLocations sends on.
        timePicker = TimeSelectDialog(requireView().getContext(), object : TimeSelectListener {
            override fun onTimeSelected(date: Date) {
                timber.log.Timber.d("on time selected: $date")
                this@TaxiIndexFragment.formView.setTime(date.time)
                selectedTime = date.time
            }
        })
    }

    override fun onPageHidden() {
        super.onPageHidden()
        timber.log.Timber.d("on fragment hide")
    }

    /**
     * Status is refreshed on both show and hide, but the banner is loaded only when the page
     * becomes visible.
     */
    override fun onUserVisible(isVisible: Boolean) {
        timber.log.Timber.d("on fragment show " + isVisible)
        super.onUserVisible(isVisible)
        presenter.refreshTravelStatus()
        if (isVisible) {
            presenter.loadBanner()
        }
    }

    override fun showCarpoolOrder(bean: CarIndexAdModel) {
        // Kept so that nearbyNameResolver can map car types to the ad's icons.
        adInfo = bean
        // Only the first banner is shown. An empty or null list hides the ad frame.
        val banner: CarAdsBean? = bean.bannerList?.firstOrNull()
        if (banner != null) {
            val adView = requireView().findViewById<BaseFrameLayout>(R.id.view_ad)
            adView.setVisibility(View.VISIBLE)
            requireView().findViewById<ShapeImageView>(R.id.ridehailing_carpool_index_init_ad).loadImage(adView, banner.imageUrl, banner.url)
        } else {
            val adView = requireView().findViewById<BaseFrameLayout>(R.id.view_ad)
            adView.setVisibility(View.GONE)
        }
    }

    override fun showLoading() {
        val tip = getZallerexActivity().getString(R.string.ridehailing_init_trip_unfinish_text)
        val actionTip = getZallerexActivity().getString(R.string.ridehailing_init_trip_unfinish_action)
        // The status bar is hidden here, and the null listener clears any earlier click action.
        showStatusBar(false, false, tip, actionTip, null)
        val formView = requireView().findViewById<FormView>(R.id.taxi_form_view)
        formView.setVisibility(View.VISIBLE)
    }

    override fun showOrderRoute(orderId: String, locationA: LocationPoint, locationB: LocationPoint) {
        timber.log.Timber.i("showTripCard $locationA $locationB")
        val formView = requireView().findViewById<FormView>(R.id.taxi_form_view)
        formView.setVisibility(View.VISIBLE)
        val tip = getZallerexActivity().getString(R.string.ridehailing_init_trip_unfinish_text)
        val actionTip = getZallerexActivity().getString(R.string.ridehailing_init_trip_unfinish_action)
        // A plain (non-highlighted) bar whose tap opens the detail of the given order.
        showStatusBar(true, false, tip, actionTip) {
            startActivity(TaxiDetailActivity.launcher.createOrderIntent(getZallerexActivity(), orderId, locationA, locationB))
        }
    }

    override fun hideLoading() {
        val formView = requireView().findViewById<FormView>(R.id.taxi_form_view)
        formView.setVisibility(View.VISIBLE)
        val tip = getZallerexActivity().getString(R.string.ridehailing_init_trip_unfinish_text_more)
        val actionTip = getZallerexActivity().getString(R.string.ridehailing_init_trip_unfinish_action)
        // The tip text says there are more trips, and a tap opens the trip list page for "car".
        // The activity is checked for null because the fragment may already be detached when the
        // bar is tapped.
        showStatusBar(true, false, tip, actionTip) {
            val activity = activity
            if (activity != null) {
                startActivity(MyTripsWebActivity.tripsIntentBuilder.build(activity, "car"))
            }
        }
    }

    override fun showPriceEstimate(orderId: String, locationA: LocationPoint, locationB: LocationPoint) {
        val formView = requireView().findViewById<FormView>(R.id.taxi_form_view)
        formView.setVisibility(View.VISIBLE)
        val tip = getZallerexActivity().getString(R.string.ridehailing_init_trip_unpay_text)
        val actionTip = getZallerexActivity().getString(R.string.ridehailing_init_trip_unpay_action)
        // importance = true gives the highlighted color scheme, and a tap opens the result screen
        // for the order.
        showStatusBar(true, true, tip, actionTip) {
            startActivity(TaxiResultActivity.newIntent(getZallerexActivity(), orderId, locationA, locationB))
        }
    }

    override fun setLocations(locationA: LocationPoint, locationB: LocationPoint) {
        // Clearing the end point first means that returning from booking requires a new end point
        // before checkCanAsk can fire again.
        endLocation = null
        formView.setEndPoint("")
        // Option type 2 in the form becomes the boolean flag of the booking intent.
        startActivity(TaxiDetailActivity.launcher.createBookingIntent(getZallerexActivity() as Activity, locationA, locationB, selectedTime, formView.getOptionType() == 2, tripMode!!))
    }

    override fun showCarList(nearBy: List<NearByBean>) {
        timber.log.Timber.d("show nearby data")
        nearBy.forEach {
            timber.log.Timber.d("near by: ${it.carType}")
        }
        // Ends the pin animation and map refreshing that onPointSelected turned on.
        requireView().findViewById<PinLoadingParent>(R.id.car_index_pin).loading = false
        mapPlanningView.setRefreshing(false)
        mapPlanningView.showNearbyCars(nearBy, nearbyNameResolver)
    }

    override fun setButtonEnabled(enabled: Boolean) {
        timber.log.Timber.d("show nearby loading: " + enabled)
    }

    fun toLatLng(poiLocationModel: PoiLocation): LatLng {
        return LatLng(poiLocationModel.latitude, poiLocationModel.longitude)
    }

    /**
     * Needs both points. With only one set, it does nothing, so the route request is made by
     * whichever pick completes the pair.
     */
    fun checkCanAsk() {
        if (startLocation != null && endLocation != null) {
            timber.log.Timber.i("checkCanAsk: $startLocation $endLocation")
            presenter.notifyRoute(startLocation!!, endLocation!!)
        }
    }

    /**
     * importance switches between the highlighted scheme and the page-background scheme, both at
     * 0.85 alpha. The corner radius is 16dp rounded to pixels; for example, density 2.0 gives
     * 32.5, which truncates to 32. The action button is hidden when actionTip is empty. The same
     * listener serves both the button and the whole bar.
     */
    private fun showStatusBar(visible: Boolean, importance: Boolean, tip: String, actionTip: String, actionListener: View.OnClickListener?) {
        statusBarVisible = visible
        val bgColor = withAlpha(if (importance) 16275510 else ThemeColors.pageBackground, 0.85f)
        requireView().findViewById<View>(R.id.rl_status_bar).setVisibility(if (visible) View.VISIBLE else View.GONE)
        requireView().findViewById<View>(R.id.rl_status_bar).setBackgroundDrawable(rippleColor(bgColor, Color.TRANSLUCENT_WHITE))
        requireView().findViewById<TextView>(R.id.common_text).setTextColor(if (importance) Color.WHITE else ThemeColors.grey2)
        requireView().findViewById<TextView>(R.id.common_text).setText(tip)
        val actionBg = if (importance) rippleRoundedRect(Color.WHITE, Color.TRANSLUCENT_BLACK, (16 * density + 0.5f).toInt()) else rippleRoundedRect(ThemeColors.grey1, Color.TRANSLUCENT_WHITE, (16 * density + 0.5f).toInt())
        requireView().findViewById<BaseTextView>(R.id.action).setBackgroundDrawable(actionBg)
        requireView().findViewById<BaseTextView>(R.id.action).setText(actionTip)
        requireView().findViewById<BaseTextView>(R.id.action).setTextColor(if (importance) withAlpha(16275510, 1.0f) else Color.WHITE)
        requireView().findViewById<BaseTextView>(R.id.action).setVisibleOrGone(actionTip.isNotEmpty())
        requireView().findViewById<BaseTextView>(R.id.action).setOnClickListener(actionListener)
        requireView().findViewById<View>(R.id.rl_status_bar).setOnClickListener(actionListener)
    }

    private fun toggleLoadingToast(loading: Boolean) {
        if (loading) {
            requireView().findViewById<LoadingToastView>(R.id.loading_toast_view).show()
        } else {
            requireView().findViewById<LoadingToastView>(R.id.loading_toast_view).hide()
        }
    }

    private fun reverseGeocode(latLng: LatLng) {
        // The loading toast stays up until the geocode callback runs. It is hidden even when the
        // result is null.
        toggleLoadingToast(true)
        LocationProviderHolder.getProvider().reverseGeocode(latLng, object : OnGetGeocodeResultListener {
            override fun onGetReverseGeoCodeResult(geocodeResult: ReGeoCodeResult?) {
                toggleLoadingToast(false)
                val showA = startLocation
                // Only the start point is checked against the current city, and triggers a route
                // check when it lies there. The end point triggers a route check at once.
                if (pickType == 0 && showA != null && geocodeResult != null) {
                    // The converted city code is stored on the point object itself, so the
                    // LocationPoint later passed to notifyRoute carries it.
                    showA.citycode = geocodeResult.citycode.toString()
                    checkCityChange(geocodeResult.citycode.toString())
                }
                val showB = endLocation
                if (pickType == 1 && showB != null && geocodeResult != null) {
                    showB.citycode = geocodeResult.citycode.toString()
                    checkCanAsk()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The map holder is destroyed only when the fragment ends, not with its view, because the
        // cached view and its map are reused.
        timber.log.Timber.i("TripDetailActivity onDestroy() calling")
        mapHolder.destroy()
        timber.log.Timber.i("TripDetailActivity onDestroy() called")
    }

    /**
     * Converts the code to a city name and compares it with the provider's current city name,
     * treating a null name as "". A mismatch shows the dialog; a match goes on to checkCanAsk.
     */
    private fun checkCityChange(cityCode: String) {
        val cityName = ZallerexCityCodeConverter.convertChineseBaiduCityCode(cityCode)
        val provider = LocationProviderHolder.getProvider()
        var curCityName = provider.cityName
        if (curCityName == null) {
            curCityName = ""
        }
        if (curCityName != cityName) {
            showLocationMismatchDialog()
        } else {
            checkCanAsk()
        }
    }

    /**
     * Both paths return early if the dialog is already showing, so repeated mismatches do not
     * stack dialogs. Dismissing it moves the start pin back to the user's location.
     */
    private fun showLocationMismatchDialog() {
        if (getZallerexActivity() is ZallerexActivity) {
            if (dialog != null && dialog!!.isShowing()) {
                return
            }
            dialog = getZallerexActivity().showAlert(getZallerexActivity().getString(R.string.ridehailing_init_trip_dialog_locationtoapoint_diff_prov), action = MessageAction(getZallerexActivity().getString(R.string.ridehailing_init_trip_dialog_locationtoapoint_toofar_sure)))
            dialog!!.setOnDismissListener {
                mapPlanningView.resetAPointToMyLocation(true)
            }
        } else {
            if (dialog == null) {
                // On the plain-activity path, the dialog is built once and reused on later
                // mismatches.
                dialog = AlertDialog.Builder(getZallerexActivity()).setMessage(getZallerexActivity().getString(R.string.ridehailing_init_trip_dialog_locationtoapoint_diff_prov)).setTitle("").setPositiveButton(R.string.ridehailing_init_trip_dialog_locationtoapoint_toofar_sure, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> dialog.dismiss() }).create()
            }
            if (dialog!!.isShowing()) {
                return
            }
            dialog!!.setOnDismissListener { mapPlanningView.resetAPointToMyLocation(true) }
            dialog!!.show()
        }
    }

    override fun onSearchStateChanged(isSearching: Boolean) {
        // Shows the locating placeholder in the start field whichever way the flag is set.
        // onPointSelected replaces it with the resolved address.
        formView.setStartPoint(getString(R.string.ridehailing_init_loction_premier_a_loctioning))
    }

    override fun onCameraLocked(locked: Boolean) {
    }

    /**
     * The map supplies the city code directly, so no reverse geocoding is needed. The city check
     * runs at once, and nearby cars load for the taxi tab while the pin shows loading.
     */
    override fun onPointSelected(location: LatLng, cityCode: String, address: String?, name: String?) {
        formView.setStartPoint(address)
        startLocation = LocationPoint(location.latitude, location.longitude, cityCode, address!!)
        checkCityChange(cityCode)
        requireView().findViewById<PinLoadingParent>(R.id.car_index_pin).loading = true
        presenter.loadNearby(location.latitude, location.longitude, RideTabs.TAXI, address)
        mapPlanningView.setRefreshing(true)
    }

    companion object {
        private const val argNameKey = "ARG_NAME"
        private const val tripModeKey = "TRIP_MODE"

        /**
         * Stores name and trip mode in the arguments so they survive fragment recreation. onCreate
         * reads them back.
         */
        fun newInstance(name: String, tripMode: Int): TaxiIndexFragment {
            return TaxiIndexFragment().apply {
                arguments = Bundle().apply {
                    putString(argNameKey, name)
                    putInt(tripModeKey, tripMode)
                }
            }
        }
    }
}
