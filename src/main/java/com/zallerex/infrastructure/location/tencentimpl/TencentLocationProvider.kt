/*
 * Adapts the Tencent location manager to LocationProvider, sharing one listener among all callers
 * of start. Each start adds a LocationSubscription under one lock, and the shortest interval among
 * them is the one requested from the manager. Each successful fix becomes a validated Location
 * that is published on the main thread three ways: stored in locationSubject, pushed to the
 * emitter captured by locationMaybe, and wrapped as a Notification. SDK errors reach only the
 * notification subject. When the last subscription stops, updates are removed after a 400 ms delay
 * unless another start arrives first, while release removes them at once without touching the
 * subscriptions.
 */
package com.zallerex.infrastructure.location.tencentimpl

import android.text.TextUtils
import com.zallerex.android.app.AppContext
import com.zallerex.android.os.postOnMainThreadDelayed
import com.zallerex.android.os.runOnMainThread
import com.zallerex.infrastructure.location.AreaCodeLookup
import com.zallerex.infrastructure.location.CoordinateType
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationClientOption2
import com.zallerex.infrastructure.location.LocationFailedException
import com.zallerex.infrastructure.location.LocationProvider
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.location.Stoppable
import com.zallerex.rxjava.NullableObservable
import com.zallerex.rxjava.OptionalSubject
import com.zallerex.rxjava.PreferenceSubject
import com.zallerex.rxjava.observeMain
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class TencentLocationProvider(val preferenceFn: String) : LocationProvider {
    /**
     * Guards requestToken, locationRequest and subscriptions in start, stop, release and the
     * delayed removal; the listener's writes to startTime are not under it.
     */
    private val lock = Any()
    /**
     * Works only as a flag: a fresh object when requestLocationUpdates returned 0, null when it
     * failed or after removal.
     */
    private var requestToken: Any? = null
    /**
     * The request last handed to the manager; syncRequestInterval compares its interval with the
     * subscriptions' minimum to decide whether to re-register.
     */
    private var locationRequest: TencentLocationRequest? = null
    /**
     * Set by each new subscription to locationObservable and never cleared, so fixes go only to
     * the latest subscriber.
     */
    private var emitter: ObservableEmitter<Location>? = null

    /**
     * A value of -1 means no registration is being timed; it is set on a successful registration
     * and reset by the first good fix.
     */
    private var startTime = -1L
    /**
     * LocationConverter, which marks a location stale and validates it, is handed to this subject
     * together with the preference name and key.
     */
    private val locationSubject = PreferenceSubject(preferenceFn, "TencentLocationProvider.location", Location, LocationConverter)
    val locationRelay = locationSubject
    private val locationObservable = Observable.create<Location> { emitter = it }
            .observeMain()
    /**
     * Carries both fixes and errors, so a consumer can tell a failed request from silence.
     */
    private val notificationSubject = OptionalSubject<Notification<Location>>()
    private val notificationRelay = notificationSubject

    private val locationListener = object : TencentLocationListener {
        override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
            timber.log.Timber.d("tencent name=$name,status=$status,desc=$desc")
        }

        override fun onLocationChanged(location: TencentLocation?, status: Int, desc: String?) {
            // While location services are unavailable, every callback is dropped, errors included.
            if (!LocationServices.isAvailable) { // locationService 不可用
                return
            }
            when {
                // A null location produces no notification at all.
                location != null -> when {
                    // An error status publishes only an error Notification; the stored location
                    // and the emitter keep their last value.
                    status != TencentLocation.ERROR_OK -> {// 定位是否成功
                        val error = Notification.createOnError<Location>(LocationFailedException("Tencent Location error $status $desc"))
                        notificationSubject.setValue(error)
                    }
                    else -> {
                        // Only the first good fix after a registration resets startTime, so the
                        // next registration can record a new start.
                        if (startTime > 0) {
                            val costTime = (System.currentTimeMillis() - startTime) / 1000
                            startTime = -1
                        }
                        // Tencent coordinate type 1 is GCJ02, anything else is treated as WGS84
                        var coordinateType = CoordinateType.GCJ02
                        // Blank city codes become null, e.g. "  " becomes null, which then yields
                        // an empty area code.
                        val cityCode = location.cityCode?.run { if (this.trim().isEmpty()) null else this }
                        if (cityCode == null) {
                            timber.log.Timber.d("Citycode is null")
                        }
                        val areaCode = if (TextUtils.isEmpty(cityCode)) {
                            ""
                        } else {
                            AreaCodeLookup.getAreaCode(cityCode)
                        }
                        // countryCode follows the same test as coordinateType: "0" for type 1, "1"
                        // otherwise. The provider loses "#" and "_PROVIDER", so "NETWORK_PROVIDER"
                        // becomes "NETWORK".
                        var nl = Location(
                                latitude = location.latitude,
                                longitude = location.longitude,
                                coordinateType = if (location.coordinateType == 1) {
                                    CoordinateType.GCJ02
                                } else {
                                    CoordinateType.WGS84
                                },
                                speed = location.speed.toDouble(),
                                direction = location.direction.toDouble(),// 方向
                                accuracy = location.accuracy.toDouble(),
                                countryCode = if (location.coordinateType == 1) {
                                    "0"
                                } else {
                                    "1"
                                },
                                countryName = location.nation,
                                cityName = location.city?.run { if (this.trim().isEmpty()) null else this },
                                adCode = "",
                                stale = false,
                                time = System.currentTimeMillis().toDouble(),
                                zallerexCityCode = areaCode,
                                type = "TENCENT",
                                cityCode = cityCode,
                                provider = location.provider.orEmpty().replace("#", "").replace("_PROVIDER", ""),
                                altitude = location.altitude
                        )
                        nl = LocationServices.validate(nl)
                        // All three outputs are updated together on the main thread, in this
                        // order, so a reader of locationSubject never lags the notification.
                        runOnMainThread {
                            locationSubject.setValue(nl)
                            emitter?.onNext(nl)
                            notificationSubject.setValue(Notification.createOnNext(nl))
                        }

                    }
                }
            }
        }
    }

    override val locationStream: NullableObservable<Location> get() = locationRelay
    override val locationMaybe: Observable<Location> get() = locationObservable
    override fun stopLocating() {
        // Does nothing when no location has been stored yet. The tiny latitude change makes the copy
        // unequal to the current value, so the subject re-emits it.
        val location = locationSubject.getValue() ?: return
        locationSubject.setValue(location.copy(latitude = location.latitude + 0.000000001f))
    }

    /**
     * LocationSubscription does not override equality, so two subscriptions with the same option
     * are kept as separate entries.
     */
    private val subscriptions = hashSetOf<LocationSubscription>()

    inner class LocationSubscription(val option: LocationClientOption2) : Stoppable {
        override fun stop() {
            // Calling stop twice is harmless: the second remove does nothing and the interval is
            // recomputed unchanged.
            synchronized(lock) {
                subscriptions.remove(this)
                syncRequestInterval()
            }
        }
    }

    /**
     * With no active registration, a new request is built from this caller's option alone;
     * otherwise the subscription is added and the interval is reconciled with the others.
     */
    override fun start(option: LocationClientOption2): Stoppable {
        val subscription = LocationSubscription(option)
        synchronized(lock) {
            if (requestToken == null) {
                val request = TencentLocationRequest.create()
                request.interval = option.minUpdateIntervalMillis.toLong()
                request.isAllowDirection = true
                request.isAllowGPS = true
                request.requestLevel = TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA
                locationRequest = request
                val locationManager = TencentLocationManager
                        .getInstance(AppContext.get())
                locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02)

                // A return of 0 counts as success; on failure the token stays null and the
                // subscription is still kept, so the next start tries to register again.
                requestToken = if (locationManager.requestLocationUpdates(request, locationListener)
                        == 0) {
                    if (startTime < 0L) {
                        startTime = System.currentTimeMillis()
                    }
                    Any()
                } else null
                subscriptions.add(subscription)
            } else {
                subscriptions.add(subscription)
                syncRequestInterval()
            }
        }
        return subscription
    }

    /**
     * Subscriptions survive release, so a later start registers again and a later stop still
     * reconciles against them.
     */
    override fun release() {
        synchronized(lock) {
            if (requestToken != null) {
                TencentLocationManager
                        .getInstance(AppContext.get())
                        .removeUpdates(locationListener)
                requestToken = null
                locationRequest = null
            }
        }
    }

    /**
     * Called with lock held, from start and from LocationSubscription.stop.
     */
    private fun syncRequestInterval() {
        if (subscriptions.isEmpty()) {
            // The set is checked again under the lock after 400 ms, so a start arriving within
            // that window keeps the existing registration.
            postOnMainThreadDelayed(Runnable {
                synchronized(lock) {
                    if (subscriptions.isEmpty()) {
                        if (requestToken != null) {
                            TencentLocationManager
                                    .getInstance(AppContext.get()).removeUpdates(locationListener)
                            requestToken = null
                            locationRequest = null
                        }
                    }
                }
            }, 400L)
        } else {
            // For example, subscriptions asking for 5000 and 1000 ms give 1000; when the 1000 ms
            // one stops, this becomes 5000 again.
            val minInterval = subscriptions.map { it.option.minUpdateIntervalMillis }.min()?.toLong() ?: 0L
            // Elvis binds tighter than !=, so a missing request counts as interval 0, and
            // re-registration happens only when the minimum has changed.
            if (minInterval != locationRequest?.interval ?: 0L) {
                locationRequest?.setInterval(minInterval)
                // Without an active registration only the request object is updated, and it is
                // null after release, so the call does nothing then.
                if (requestToken != null) {
                    val locationManager = TencentLocationManager
                            .getInstance(AppContext.get())
                    locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02)

                    // Registering the same listener again applies the new interval; if this fails,
                    // the token becomes null and later starts rebuild the request.
                    requestToken = if (locationManager.requestLocationUpdates(locationRequest, locationListener)
                            == 0) {
                        if (startTime < 0L) {
                            startTime = System.currentTimeMillis()
                        }
                        Any()
                    } else null
                }
            }
        }
    }
}
