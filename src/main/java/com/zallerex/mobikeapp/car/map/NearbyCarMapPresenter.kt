/*
 * Drives a map screen that shows nearby cars and a user-chosen point. Once the map is ready, it
 * builds the car overlay and centres the camera on the chosen point or the device fix, falling
 * back to a one-shot location listener when there is no fix. Resuming attaches the map-status
 * listener and the location provider, and pausing detaches them. A finished user gesture that
 * moves the centre far enough starts a reverse-geocode lookup, which updates lastLocation and
 * reports the address through callback. A squared screen-pixel distance check decides both the
 * camera-locked state and whether a camera move counts.
 */
package com.zallerex.mobikeapp.car.map

import android.os.SystemClock
import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.middleware.map.Animation
import com.baidu.middleware.map.BitmapDescriptor
import com.baidu.middleware.map.LatLng
import com.baidu.middleware.map.Location
import com.baidu.middleware.map.LocationSource
import com.baidu.middleware.map.MapStatus
import com.baidu.middleware.map.MarkerOption
import com.baidu.middleware.map.MidMap
import com.baidu.middleware.map.OnMapLoadedCallback
import com.baidu.middleware.map.OnMapStatusChangeListener
import com.baidu.middleware.map.Projection
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.api.response.NearByBean
import com.zallerex.mobikeapp.car.map.utils.GeocodeHelper
import com.zallerex.mobikeapp.car.map.utils.MapConstants
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.car.utils.MainThreadHandler
import com.zallerex.mobikeapp.util.LocationProviderHolder
import io.reactivex.Observable
import io.reactivex.Single
import timber.log.Timber

class NearbyCarMapPresenter(mapHolder: MapHolder, val callback: MyLocationController.MyLocationCallbacks) : MapPresenter(mapHolder), LocationSource.OnLocationChangedListener, OnMapLoadedCallback, OnMapStatusChangeListener, MyLocationController {
    /**
     * Selected point; null until set by setAPointLocation or by a successful reverse geocode, and
     * while null the next centring also zooms.
     */
    var lastLocation: LatLng? = null
    /**
     * Created in onMapLoaded; until then showNearbyCars discards its results.
     */
    private var markerLayer: CarOverlayManager? = null
    /**
     * Time at which the last gesture-driven camera change began, used in onMapStatusChangeFinish
     * to measure how long the gesture took.
     */
    private var lastStatusChangeTime = 0L

    init {
        mapHolder.afterMapReady(::onMapLoaded)
    }

    /**
     * Handles the first fix only: it recentres from the provider's lastLatLng if no point is
     * selected yet, then unregisters itself; the location argument is not read.
     */
    private val locationListener = object : BDLocationListener {
        override fun onReceiveLocation(location: BDLocation?) {
            val lastMyLocation = lastLocation
            if (lastMyLocation == null) {
                resetAPointToMyLocation(false)
            }
            LocationProviderHolder.getProvider().unregisterBaiduListener(this)
        }
    }


    override fun onLocationChanged(location: Location?) {
        // Runs on the main thread once the map is ready; the camera is reported locked when the
        // fix lies outside the padding radius of the current map centre.
        MainThreadHandler.getMainHandler().post({
            mapHolder.afterMapReady { map ->
                location?.let {
                    Timber.i("callback showLocationButton")
                    callback.onCameraLocked(!isWithinScreenDistance(map.projection, LatLng(location.latitude, location.longitude), map.mapStatus.target))
                }
            }
        })
    }

    override fun onMapLoaded(midMap: MidMap) {
        markerLayer = CarOverlayManager(midMap)
        val lastLocation = lastLocation
        // With a point already selected, it jumps back to that point with duration 0 and the third
        // argument true.
        if (lastLocation != null) {
            // TODO resume dont need animation.
            mapHolder.animateTo(
                    LatLng(lastLocation.latitude, lastLocation.longitude),
                    0,
                    true)
        } else {
            // An existing provider fix is fed to the listener as if it had just arrived; without
            // one, a toast is shown and the listener waits for a fix.
            if (LocationProviderHolder.getProvider().isLocating) {
                LocationProviderHolder.getProvider().lastLatLng?.let {
                    val bdLocation = BDLocation()
                    bdLocation.latitude = it.latitude
                    bdLocation.longitude = it.longitude
                    locationListener.onReceiveLocation(bdLocation)
                }
                        ?: run {
                            showToast(R.string.zallerex_error_location)
                            (LocationProviderHolder.getProvider()).registerBaiduListener(locationListener)
                        }
            } else {
                showToast(R.string.zallerex_error_location)
                (LocationProviderHolder.getProvider()).registerBaiduListener(locationListener)
            }
        }
    }

    fun showNearbyCars(cars: List<NearByBean>, iCarMarker: LabelFormatter) {
        Timber.i("caller showNearbyCars " + cars.size)
        // Each Single emits once, so combineLatest emits a single Array of pairs after every icon
        // has resolved; an empty list emits nothing, so the existing markers stay.
        Observable.combineLatest(cars.map { Single.create(CarMarkerEmitter(it, this, iCarMarker)).toObservable() },
                {
                    it
                })
                .subscribe {
                    markerLayer?.let { animation ->
                        animation.removeBikeMarkers()
                        val options = ArrayList<MarkerOption>()
                        it.forEach {
                            // combineLatest hands back untyped elements, so each pair is cast
                            // back.
                            if (it is Pair<*, *>) {
                                val bikeBean = it.first as NearByBean
                                val bitmapDescriptor = it.second as BitmapDescriptor
                                // Cars with no coordinates get no marker.
                                if (bikeBean.latitude != null && bikeBean.longitude != null) {
                                    val latLng = LatLng(bikeBean.latitude!!, bikeBean.longitude!!)
                                    options.add(MarkerOption()
                                            .position(latLng)
                                            .animation(Animation(Animation.MarkerAnimation.none))
                                            .icon(bitmapDescriptor).topShow(true)
                                            .rotate(360f - (bikeBean.bearing
                                                    ?: 0.0f))
                                            .anchor(0.5f, 0.5f))
                                }
                            }
                        }
                        animation.addToMap(options)
                    }
                }
    }

    fun setRefreshing(refreshing: Boolean) {
        Timber.i("caller setRefreshing $refreshing")
    }

    override fun resetAPointToMyLocation(animate: Boolean) {
        Timber.i("caller resetAPointToMyLocation")
        // Does nothing unless the provider is locating.
        if ((LocationProviderHolder.getProvider()).isLocating) {
            val lastLatLng = (LocationProviderHolder.getProvider()).lastLatLng
            // Zoom is applied only for the first centring, when no point has been selected yet.
            val firstAction = lastLocation == null
            if (animate) {
                mapHolder.animateTo(lastLatLng, zoom = firstAction)
            } else {
                // Duration 0 makes this a jump rather than an animation.
                mapHolder.animateTo(lastLatLng, 0, firstAction)
            }
            startFindAPointLocation(lastLatLng!!)
        }
    }

    fun setAPointLocation(latLng: LatLng) {
        lastLocation = latLng
        Timber.d("caller setAPointLocation $latLng")
        // Queued through addOp; the locked state here compares the point with the device fix, not
        // with the map centre.
        addOp {
            mapHolder.animateTo(latLng, 0)
            mapHolder.afterMapReady {map ->
                Timber.i("callback showLocationButton")
                this.callback.onCameraLocked(!isWithinScreenDistance(map.projection, latLng, LocationProviderHolder.getProvider().lastLatLng))
            }
        }
    }


    /**
     * Listening for camera changes and location updates starts only after the pending ops have
     * run; pause undoes both.
     */
    override fun flushPendingOps() {
        super.flushPendingOps()
        mapHolder.afterMapReady {
            it.setOnMapStatusChangeListener(this)
            LocationProviderHolder.getProvider().activate(this)
        }
    }

    override fun pause() {
        super.pause()
        mapHolder.afterMapReady {
            it.setOnMapStatusChangeListener(null)
            LocationProviderHolder.getProvider().deactivate(this)
        }
    }

    override fun onMapStatusChangeStart(status: MapStatus?, reasonAnimation: Int) {
        // Reason 1 is a gesture, per the names list in onMapStatusChangeFinish.
        if (reasonAnimation == 1) {
            status?.let {
                lastStatusChangeTime = SystemClock.elapsedRealtime()
            }
        }

    }

    override fun onMapStatusChangeFinish(status: MapStatus?, reasonAnimation: Int) {
        // The list index equals the reason code.
        val reason = listOf("", "gesture", "apiAnimation", "devAnimation")
        val location = status?.target
        Timber.d("onMapStatusChangeFinish: zoom level is ${status?.zoom ?: "NA"} reasonAnimation is ${reason[reasonAnimation]} location $location")
        // only report real camera move event by human
        mapHolder.afterMapReady {map ->
            if (reasonAnimation == 1 && status != null) {
                val target = status.target
                // A lookup starts only if the centre moved beyond the padding radius from the
                // selected point, or if no point exists yet; a small drag is ignored.
                if (target != null && (lastLocation == null || !isWithinScreenDistance(map.projection, target, lastLocation))) {
                    // Elapsed gesture time, measured from the start time recorded in
                    // onMapStatusChangeStart.
                    val duration = SystemClock.elapsedRealtime() - lastStatusChangeTime
                    startFindAPointLocation(target, duration)
                } else {
                    Timber.d("location is not changed. will not callback")
                }
            }
        }
    }


    private fun isNearMyLocation(projection: Projection, location: LatLng) = isWithinScreenDistance(projection, location, LocationProviderHolder.getProvider().lastLatLng)
    private fun startFindAPointLocation(location: LatLng, callbackMilliseconds: Long = 0): Boolean {
        mapHolder.afterMapReady { map ->
            callback.onSearchStateChanged(isNearMyLocation(map.projection, location))
            runCancelable {
                GeocodeHelper.reverseGeocode(location) { addressInfo: LocationPoint? ->
                    if (it.isOn()) {
                        Timber.d("startFindAPointLocationProcess canceled")
                        return@reverseGeocode
                    }
                    if (addressInfo != null) {
                        // Updated only on success, so a failed lookup keeps the previous point as
                        // the baseline for the next gesture check.
                        lastLocation = location
                        callback.onPointSelected(addressInfo.toLatLng(),
                                addressInfo.citycode,
                                addressInfo.address,
                                addressInfo.fullAddress)
                    } else {
                        Timber.d("startFindAPointLocationProcess failed with error unknown")
                    }
                }
            }
        }
        // The result is always true.
        return true
    }

    private fun isWithinScreenDistance(projection: Projection?, location: LatLng, otherLocation: LatLng?): Boolean {
        // A missing reference point counts as not near, while an identical point counts as near
        // without needing a projection.
        otherLocation ?: return false
        if (otherLocation == location) {
            return true
        }
        projection?.let { pro ->
            val convertedPoint = pro.toScreenLocation(location)
            val myPoint = (pro).toScreenLocation(otherLocation)
            // Compares squared pixel distances to avoid a square root; the radius is PADDING_DP
            // times density, so at density 3 it is 3 × PADDING_DP pixels, and converting to Float
            // before multiplying keeps large offsets from overflowing Int.
            return (convertedPoint.x - myPoint.x).toFloat() * (convertedPoint.x - myPoint.x) +
                    (convertedPoint.y - myPoint.y).toFloat() * (convertedPoint.y - myPoint.y) <
                    density * density * MapConstants.PADDING_DP * MapConstants.PADDING_DP
        }
        // With no projection available, the points are treated as not near.
        return false
    }


}
