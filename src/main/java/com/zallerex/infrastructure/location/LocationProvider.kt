package com.zallerex.infrastructure.location

import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import com.zallerex.android.app.LifecycleHost
import com.zallerex.rxjava.NullableObservable
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.mainThreadScheduler
import com.zallerex.infrastructure.location.LocationServices.defaultLocation
import com.zallerex.infrastructure.location.LocationServices.locationProvider
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit

interface LocationProvider {
    /**
     * With no location yet, the provider is treated as being in China.
     */
    fun isChina(): Boolean = locationStream.getValue()?.isChina() ?: true

    /**
     * Falls back to WGS84 when no location has been published.
     */
    val coordinateType: CoordinateType
        get() = locationStream.getValue()?.coordinateType ?: CoordinateType.WGS84

    fun start(locationClientOption: LocationClientOption2): Stoppable

    /**
     * Release all the resources being used
     */
    fun release()

    /**
     * Immediately stops all location updates
     */
    fun stopLocating()

    /**
     * The location as an [Observable]
     */
    val locationMaybe: Observable<Location>

    /**
     * The stream of locations; its current value is the last known [Location].
     */
    val locationStream: NullableObservable<Location>

    /**
     * Try to observe a fresh location of the current provider for 3 seconds. If none arrives in time,
     * return either the last known location or a default one, depending on whichever is available
     */
    fun observeLocation(): Single<Location> {
        // A 1000 update interval is requested only for this one-shot read and is stopped in
        // doFinally.
        val stoppable = locationProvider.start(LocationClientOption2(1000))
        return locationProvider.locationStream
            //stop locating once the stream ends
            .doFinally(stoppable::stop)
            //published location can be stale
            .filter { !it.stale }
            //take from either the stream, or if timeout after 3 seconds, last known location, or a default one
            .take(3, TimeUnit.SECONDS, mainThreadScheduler())
            .first(cacheOrDefaultValue())
    }

    /**
     * The last published value is preferred; defaultLocation is used only when none exists.
     */
    private fun cacheOrDefaultValue(): Location =
        locationProvider.locationStream.getValue() ?: defaultLocation

    /**
     * Observe while the activity is started.
     * The location request is stopped when the subscription ends.
     */
    fun observeLocationWhileStarted(activity: LifecycleHost, minUpdateTime: Int, observer: (Location) -> Unit) {
        // Each start of the host opens a new request, which is stopped when that subscription
        // ends.
        activity.subscribeWhileStarted {
            locationProvider.start(LocationClientOption2(minUpdateTime)).let { locationSubscription ->
                locationProvider.locationStream.doFinally { locationSubscription.stop() }.subscribe {
                    observer(it)
                }
            }
        }
    }

    /**
     * Both subjects are null here, so publish never stores a location and only stops locating.
     */
    companion object DebugLocationSink {

        private val booleanSubject: PreferenceDefaultSubject<Boolean>? = null
        private val locationSubject: PreferenceDefaultSubject<Optional<Location>>? = null

        /**
         * Inject a debug location and stop the current provider's locating.
         *
         * @param location the location to inject
         */
        fun publish(location: Location?) {
            // The injected copy is stamped with the current time and a "DEBUG" poiid.
            locationSubject?.setValue(location?.copy(time = System.currentTimeMillis().toDouble(), poiid = "DEBUG").toOptional())
            locationProvider.stopLocating()
        }

    }
}
