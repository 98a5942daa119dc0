/*
 * Once the location provider reports its first location, this waits five seconds, then builds a
 * LocationNetworkWatcher whose implementation type is chosen from that location and Google Play
 * Services availability, and starts it observing.
 */
package com.zallerex.mobikeapp.ui

import com.zallerex.android.os.MainThread
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.infrastructure.map.LocationNetworkWatcher

object MapDownloaderHolder {
    /**
     * lateinit, so reading it before the delayed runnable has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var downloader: LocationNetworkWatcher
    init {
        LocationServices.locationProvider.locationMaybe.take(1).subscribe { location->
            MainThread.postOnMainThreadDelayed(Runnable {
                // 定位成功之后5秒再检测地理位置
                downloader = LocationNetworkWatcher.create(ImplementationType.fromLocationAndGooglePlayServiceAvailability(location),LocationServices.locationProvider)
                downloader.observe()
            }, 5000)
        }
    }
}
