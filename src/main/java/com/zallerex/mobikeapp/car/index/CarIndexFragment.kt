/*
 * Lets a rider pick a ride's start and end on a map, shows the cars near the start, and reports an
 * open trip in a status bar. onCreate reads the trip mode and builds the presenter. onViewCreated
 * builds the map holder, then the map presenter on top of it, and wires the two address fields to
 * the address search. The presenter answers through the CarIndexView methods, which all call
 * requireView(), so it is attached in onViewCreated and detached in onDestroyView. The chosen
 * points live in startLocation and endLocation, and the ad model stored by showCarpoolInfo feeds
 * the car labels on the map.
 */
package com.zallerex.mobikeapp.car.index

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.middleware.map.LatLng
import com.zallerex.infrastructure.animation.PinLoadingParent
import com.zallerex.infrastructure.basic.BaseFrameLayout
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.api.response.NearByBean
import com.zallerex.mobikeapp.car.base.CarBaseFragment
import com.zallerex.mobikeapp.car.common.ui.AddressSearchActivity
import com.zallerex.mobikeapp.car.map.LabelFormatter
import com.zallerex.mobikeapp.car.map.MapHolder
import com.zallerex.mobikeapp.car.map.MyLocationController
import com.zallerex.mobikeapp.car.map.NearbyCarMapPresenter
import com.zallerex.mobikeapp.car.trip.RideTabs
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.car.trip.detail.TripDetailActivity
import com.zallerex.mobikeapp.car.trip.result.CarResultActivity
import com.zallerex.mobikeapp.carpool.index.model.CarIndexAdModel
import com.zallerex.mobikeapp.model.event.PoiLocation
import com.zallerex.mobikeapp.widget.ShapeImageView
import zallerex.android.common.services.ServiceLocator

/**
 * The premier car tab: the map with the nearby cars around the pick-up pin, the start and end of
 * a ride, and a bar over the map for a ride in progress or one still to pay.
 */
class CarIndexFragment : CarBaseFragment(), MyLocationController.MyLocationCallbacks, CarIndexView {
    private lateinit var presenter: CarIndexPresenter
    private lateinit var mapHolder: MapHolder
    private lateinit var mapPresenter: NearbyCarMapPresenter
    /**
     * Overwritten in onCreate from the arguments; it is passed to every nearby, trip and
     * route-screen request.
     */
    private var tripMode: Int = RideTabs.PREMIER
    /**
     * Null until showCarpoolInfo runs; until then every car label resolves to an empty string.
     */
    private var adInfo: CarIndexAdModel? = null
    private var startLocation: LocationPoint? = null
    private var endLocation: LocationPoint? = null
    /**
     * Kept from onCreate so onViewCreated can restore the map's status from its "carMapStatus"
     * bundle.
     */
    private var savedState: Bundle? = null

    /**
     * The icon of the first ad entry for the car type that has one; empty until an ad arrives.
     */
    private val nearbyNameResolver = object : LabelFormatter {
        // For example, entries (type 2, empty icon) then (type 2, "b") give "b" for type 2; a type
        // with no entry, or no ad yet, gives "".
        override fun formatLabel(vehicleType: Int): String =
                adInfo?.carIcons?.firstOrNull { it.carType == vehicleType && !TextUtils.isEmpty(it.icon) }?.icon ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle and a missing key both fall back to PREMIER.
        tripMode = arguments?.getInt(tripModeKey, RideTabs.PREMIER) ?: RideTabs.PREMIER
        // Built once per fragment and released only in onDestroy, so it outlives a destroyed and
        // recreated view.
        presenter = CarIndexPresenter(this)
        savedState = savedInstanceState
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View =
            inflater.inflate(R.layout.car_index_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.view = this
        mapHolder = MapHolder(view.context)
        // The map goes into the container together with the centre-search overlay, starting from
        // the saved map status when there is one.
        mapHolder.createMapView(view.findViewById<FrameLayout>(R.id.mapview_container),
                view.findViewById<LinearLayout>(R.id.search_center_overlay), savedState?.getBundle("carMapStatus"))
        // Must follow the map holder it draws on; it takes this fragment as its listener.
        mapPresenter = NearbyCarMapPresenter(mapHolder, this)
        view.findViewById<View>(R.id.car_index_start).setOnClickListener { searchAddress(true) }
        view.findViewById<View>(R.id.car_index_end).setOnClickListener { searchAddress(false) }
    }

    override fun onResume() {
        super.onResume()
        // The trip is re-read on every resume, and the map is resumed before the map presenter
        // runs the operations it queued.
        presenter.refreshTrip()
        mapHolder.resume()
        mapPresenter.flushPendingOps()
    }

    override fun onPause() {
        super.onPause()
        mapPresenter.pause()
        mapHolder.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.view = null
        // The map lives only as long as the view; the next onViewCreated builds a new holder and a
        // new map presenter.
        mapHolder.destroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.release()
    }

    override fun onUserVisible(isVisible: Boolean) {
        super.onUserVisible(isVisible)
        // The trip is loaded on every visibility change, shown or hidden, but the banner only when
        // the tab becomes visible.
        presenter.loadTrip(tripMode)
        if (isVisible) {
            presenter.loadBanner()
        }
    }

    /**
     * Both points are asked of the address search, after sign-in; a ride is asked for once both
     * are known.
     */
    private fun searchAddress(isStart: Boolean) {
        val account = ServiceLocator.getServices().account
        // Without a session only the sign-in starts; the search is not opened, and the tap must be
        // repeated.
        if (!account.isLoggedIn) {
            account.login(getZallerexActivity())
            return
        }
        AddressSearchActivity.launcher.startSearch(getZallerexActivity(), isStart, object : AddressSearchActivity.SearchResultListener {
            override fun onSearchResult(position: PoiLocation, place: String) {
                // A searched place has no point key, so the third field gets "" where
                // onPointSelected passes the map point's key, and the place name serves as the
                // address.
                val point = LocationPoint(position.latitude, position.longitude, "", place)
                if (isStart) {
                    // A new start moves the map's A pin and reloads the cars near it for the
                    // current trip mode.
                    setStart(point)
                    mapPresenter.setAPointLocation(LatLng(position.latitude, position.longitude))
                    presenter.loadNearby(position.latitude, position.longitude, tripMode, place)
                } else {
                    // The end is only stored and shown; it reloads no cars.
                    endLocation = point
                    requireView().findViewById<TextView>(R.id.car_index_end).text = place
                }
                val start = startLocation
                val end = endLocation
                if (start != null && end != null) {
                    // For example, with a start already chosen, picking an end asks for the route
                    // at once. Because showRouteBetween clears the end, the next route needs a new
                    // end while the start is kept.
                    presenter.showRoute(start, end)
                }
            }
        })
    }

    /**
     * Shared by the address search and by a point picked on the map, so both keep the start and
     * its field in step.
     */
    private fun setStart(point: LocationPoint) {
        startLocation = point
        requireView().findViewById<TextView>(R.id.car_index_start).text = point.address
    }

    /**
     * One bar serves both open-trip cases; each call replaces its text, its action label and its
     * click listener.
     */
    private fun showStatusBar(tip: Int, action: Int, listener: View.OnClickListener) {
        val bar = requireView().findViewById<View>(R.id.rl_status_bar)
        bar.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.common_text).setText(tip)
        requireView().findViewById<TextView>(R.id.action).setText(action)
        bar.setOnClickListener(listener)
    }

    override fun setLoading(loading: Boolean) {
        requireView().findViewById<PinLoadingParent>(R.id.car_index_pin).loading = loading
        mapPresenter.setRefreshing(loading)
    }

    override fun showCarpoolInfo(carLiveAdModel: CarIndexAdModel) {
        // Kept even when there is no banner, since the car labels read their icons from it.
        adInfo = carLiveAdModel
        val banner = carLiveAdModel.bannerList?.firstOrNull()
        val adView = requireView().findViewById<BaseFrameLayout>(R.id.view_ad)
        // A null or empty banner list hides the ad view.
        adView.visibility = if (banner != null) View.VISIBLE else View.GONE
        if (banner != null) {
            requireView().findViewById<ShapeImageView>(R.id.ridehailing_carpool_index_init_ad).loadImage(adView, banner.imageUrl, banner.url)
        }
    }

    override fun showDestinationMarker(title: String, start: LocationPoint, destination: LocationPoint) {
        // For a trip still to pay, tapping the bar opens the result screen with the trip's title
        // and both points.
        showStatusBar(R.string.ridehailing_init_trip_unpay_text, R.string.ridehailing_init_trip_unpay_action, View.OnClickListener {
            startActivity(CarResultActivity.newIntent(getZallerexActivity(), title, start, destination))
        })
    }

    override fun showPickupMarker(title: String, pickupLocaiton: LocationPoint, lastKnownLocation: LocationPoint) {
        // For a trip not yet finished, tapping the bar opens the trip detail with the pick-up
        // point and the last known location.
        showStatusBar(R.string.ridehailing_init_trip_unfinish_text, R.string.ridehailing_init_trip_unfinish_action, View.OnClickListener {
            startActivity(TripDetailActivity.createIntent(getZallerexActivity(), title, pickupLocaiton, lastKnownLocation))
        })
    }

    override fun clearOverlays() {
        requireView().findViewById<View>(R.id.rl_status_bar).visibility = View.GONE
    }

    /**
     * The end point is cleared, so the next ride needs a new destination.
     */
    override fun showRouteBetween(pickupLocaiton: LocationPoint, destination: LocationPoint) {
        endLocation = null
        requireView().findViewById<TextView>(R.id.car_index_end).text = ""
        // This overload also passes the trip mode along with both points.
        startActivity(TripDetailActivity.createIntent(getZallerexActivity(), pickupLocaiton, destination, tripMode))
    }

    override fun showTabs(nearby: List<NearByBean>) {
        // The resolver reads adInfo each time a label is asked for, so an ad that arrives later
        // changes the labels formatted after it.
        mapPresenter.showNearbyCars(nearby, nearbyNameResolver)
    }

    override fun onCameraLocked(locked: Boolean) {
    }

    override fun onSearchStateChanged(isSearching: Boolean) {
        // The locating text is set whatever isSearching is; setStart replaces it once a start is
        // chosen.
        requireView().findViewById<TextView>(R.id.car_index_start).setText(R.string.ridehailing_init_loction_premier_a_loctioning)
    }

    override fun onPointSelected(latLng: LatLng, pointPK: String, title: String?, address: String?) {
        // A point without a title gets "" both as its address and as the place sent to the nearby
        // query.
        setStart(LocationPoint(latLng.latitude, latLng.longitude, pointPK, title ?: ""))
        presenter.loadNearby(latLng.latitude, latLng.longitude, tripMode, title ?: "")
    }

    companion object {
        private const val argNameKey = "ARG_NAME"
        private const val tripModeKey = "TRIP_MODE"

        fun newInstance(name: String, tripMode: Int): CarIndexFragment {
            return CarIndexFragment().apply {
                arguments = Bundle().apply {
                    putString(argNameKey, name)
                    putInt(tripModeKey, tripMode)
                }
            }
        }
    }
}
