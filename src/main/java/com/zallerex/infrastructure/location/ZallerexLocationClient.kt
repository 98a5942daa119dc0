/*
 * As a lifecycle observer, it starts the shared provider from LocationServices on ON_START, with a
 * LocationClientOption2 that carries the interval, and stops that handle on ON_STOP.
 * requestLocation goes straight to the provider and does not need the client to have started.
 */
package com.zallerex.infrastructure.location

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import io.reactivex.Single

/**
 * Keeps the app's location provider running while its owner (a screen or a service) is started,
 * at the given update interval, and stops it when the owner stops.
 */
class ZallerexLocationClient @JvmOverloads constructor(
    private val context: Context,
    private val minUpdateIntervalMillis: Int = 2000
) : LifecycleObserver {

    private var running: Stoppable? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        // The null check keeps repeated starts to one handle, so a single stop ends it.
        if (running == null) {
            running = LocationServices.locationProvider.start(LocationClientOption2(minUpdateIntervalMillis))
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        running?.stop()
        // Cleared so the next ON_START starts the provider again; a stop with no handle does
        // nothing.
        running = null
    }

    /**
     * A fresh location, or within 3 seconds the last known or the default one.
     */
    fun requestLocation(): Single<Location> = LocationServices.locationProvider.observeLocation()
}
