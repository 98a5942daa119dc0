/*
 * Debounces map-status changes into location pushes. It reads nearby state through activatable
 * state objects whose config is cast to HomeNearby or HomeNearbyRequest, and it takes the zoom
 * from the MidMapStatus passed in. While setEnabled(true) has made it active, the distance from
 * the map center to the last request center is divided by computeDistance. That ratio picks a 100
 * or 300 ms delay. Only the latest runnable stays posted on the main thread. When it fires, it
 * pushes the center through component if the flag state is activated.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import com.zallerex.android.os.MainThread
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.map.MidMapStatus
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearby
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyFlag
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyRequest
import com.zallerex.mobikeapp.ui.home.HomeStateController

abstract class AbstractMapStatusTracker(private val component: BikeCommonMapContract) : DistanceCalculator, MapListener {

    private var pendingRunnable: Runnable? = null

    private var active = false

    open val mapState = component.bikeViewModel

    override fun setEnabled(enabled: Boolean) {
        this.active = enabled
        // Enabling cancels a pending update. Disabling does not, so a runnable posted earlier may
        // still fire.
        if (enabled) {
            pendingRunnable?.let {
                MainThread.removeFromMainThread(it)
            }

            if (mapState.nearbyRequestState().isActivated) {
                // The cast throws ClassCastException if the activated config is not a
                // HomeNearbyRequest.
                val request = mapState.nearbyRequestState().config as HomeNearbyRequest
                if (request.isByArea) {
                    mapState.nearbyFlagState().dispatch(HomeNearbyFlag(request.parent, false))
                }
            }
        }
    }

    /**
     * This hook is reached only when mapState is a HomeStateController; subclasses override it.
     */
    open fun onLocationChanged(location: Location) {

    }

    /**
     * Removes the previously posted runnable before replacing it.
     */
    private fun scheduleLocationUpdate(location: Location, delay: Long) {
        // Cancelling first keeps at most one update queued, so the last map move wins.
        pendingRunnable?.let { MainThread.removeFromMainThread(it) }
        val runnable = Runnable {
            if (mapState.nearbyFlagState().isActivated) {
                component.pushLocation(location, true)
            }
            if (mapState is HomeStateController) {
                onLocationChanged(location)
            }
        }
        pendingRunnable = runnable
        MainThread.postOnMainThreadDelayed(runnable, delay)

    }

    override fun onFeatureChanged(mapStatus: MidMapStatus) {
        if (active) {
            var delay = 0
            if (mapState.nearbyState().isActivated) {
                // The config must be a HomeNearby, or this cast throws.
                val config = mapState.nearbyState().config as HomeNearby
                val fromLocation = mapStatus.center
                val distance = fromLocation.distance(config.requestCenter)
                // The farther the map moved from the last request center, the sooner it refreshes
                val d = distance / computeDistance(config, mapStatus.zoom.toDouble())
                // Example: d = 2.5 gives 100 ms, d = 1.5 gives 300 ms, and d = 0.8 leaves the
                // delay at 0 and skips the update.
                if (d > 2) {
                    delay = 100
                } else if (d > 1) {
                    delay = 300
                }
            } else if (mapState.nearbyRequestState().isActivated) {
                // If a request is activated but no nearby result exists, this refreshes after 100
                // ms.
                delay = 100
            }
            if (delay > 0) {
                scheduleLocationUpdate(mapStatus.center, delay.toLong())
            }
        }

    }


}
