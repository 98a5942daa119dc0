/*
 * Combines the latest location from the provider with the latest connectivity state and turns each
 * pair into a callback. A subclass gets onLocationAvailable with the location when network info is
 * present and is Wi-Fi, and onLocationUnavailable otherwise. Factory.create initialises the map
 * SDK for the chosen type before building the watcher. Nothing is delivered until observe is
 * called.
 */
package com.zallerex.infrastructure.map

import android.net.NetworkInfo
import com.gojuno.koptional.Optional
import com.zallerex.android.net.isWifi
import com.zallerex.android.net.ConnectivityObservables
import com.zallerex.android.os.MainThread
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationProvider
import com.zallerex.infrastructure.map.googleimpl.GoogleLocationOverlay
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

/**
 * 同时监听定位和网络状态：网络满足条件时回调[onLocationAvailable]，否则回调[onLocationUnavailable]。
 */
abstract class LocationNetworkWatcher(private val locationProvider: LocationProvider) {

    companion object Factory {
        /**
         * Calls BaseMapController.initSdk before construction so the SDK for the type is ready.
         * Each listed type yields a GoogleLocationOverlay, and any other type throws
         * IllegalStateException.
         */
        fun create(type: ImplementationType, locationProvider: LocationProvider): LocationNetworkWatcher {
            BaseMapController.initSdk(type)
            return when (type) {
                ImplementationType.BAIDU -> {
                    GoogleLocationOverlay(locationProvider)
                }
                ImplementationType.GOOGLE -> {
                    GoogleLocationOverlay(locationProvider)
                }

                ImplementationType.TENCENT -> {
                    GoogleLocationOverlay(locationProvider)
                }
                else -> throw IllegalStateException("")
            }
        }
    }

    fun observe() {
        // combineLatest emits nothing until both streams have emitted once. After that it emits on
        // every new value from either stream, paired with the other stream's latest value.
        Observable.combineLatest(locationProvider.locationStream, ConnectivityObservables.getConnectivityObservable(), LocationConnectionCombiner)
                .subscribe { (location, connectivity) ->
                    MainThread.checkOnMainThread()
                    // An empty Optional is treated as unavailable, the same as a connection that
                    // is not Wi-Fi.
                    val info = connectivity.toNullable()
                    if (info != null && info.isWifi()) {
                        onLocationAvailable(location)
                    } else {
                        onLocationUnavailable()
                    }
                }
    }

    /**
     * Pairs the two latest values so the subscriber can destructure them into location and
     * connectivity.
     */
    internal object LocationConnectionCombiner : BiFunction<Location, Optional<NetworkInfo>, Pair<Location, Optional<NetworkInfo>>> {
        override fun apply(location: Location, con: Optional<NetworkInfo>): Pair<Location, Optional<NetworkInfo>> {
            return location to con
        }
    }

    protected abstract fun onLocationAvailable(location: Location)

    protected abstract fun onLocationUnavailable()
}
