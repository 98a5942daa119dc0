/*
 * Listens to map feature changes and, while enabled, schedules a delayed location refresh on the
 * main thread. The delay depends on how far the map has moved from the centre of the loaded nearby
 * data. Enabling the listener cancels any pending refresh and resets the nearby flag for area
 * requests and, on the home screen, the parking selection. Subclasses supply distanceScale, which
 * converts distance into units of the loaded area, and may override onLocationChanged. Call
 * setEnabled(true) first, because updateForStatus does nothing while the listener is inactive.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.android.os.MainThread
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.map.MidMapStatus
import com.zallerex.mobikeapp.ui.home.HomeFragmentViewModel
import com.zallerex.mobikeapp.ui.home.RedPacketUnSelected

abstract class BaseMapEventListener(private val component: BikeCommonPresenter) : MapEventListener {
    /**
     * The last runnable posted, kept so that enabling can remove it from the main-thread queue.
     */
    private var pendingUpdate: Runnable? = null

    private var active: Boolean = false

    open val stateTree: BikeCommonViewModel = component.getStateTree()

    override fun setEnabled(enabled: Boolean) {
        active = enabled
        if (enabled) {
            pendingUpdate?.let { MainThread.removeFromMainThread(it) }
            if (stateTree.nearbyRequestTree.hasData()) {
                val request = stateTree.nearbyRequestTree.getNonNullData()
                if (request.byArea) {
                    // Only area-based requests reset the flag, which is rebuilt from the request's
                    // parent with false.
                    stateTree.nearbyFlagTree.setData(HomeNearbyFlag(request.parent, false))
                }
            }
            if (stateTree is HomeFragmentViewModel) {
                val home = stateTree as HomeFragmentViewModel
                if (home.bookingInfoCell.hasData()) {
                    val info = home.bookingInfoCell.nonNullData
                    home.parkingInfoCell.setData(RedPacketUnSelected(info.parent, info.isReturnBike, false))
                }
            }
        }
    }

    override fun onFeatureChanged(featureStatus: MidMapStatus) {
        updateForStatus(featureStatus)
    }

    open fun updateForStatus(mapStatus: MidMapStatus) {
        if (active) {
            // Refresh quickly once the map is well outside the loaded area, more slowly when only slightly outside
            var delay = 100
            if (stateTree.nearbyTree.hasData()) {
                val nearby = stateTree.nearbyTree.getNonNullData()
                val location = component.getMapView().selectedLocation ?: mapStatus.center
                val scaledDistance = location.distance(nearby.requestCenter) / distanceScale(nearby)
                // A scaled distance of 2.5 keeps 100 ms, 1.5 gives 300 ms, and 0.8 gives 0. A NaN
                // ratio fails both comparisons and also ends at 0.
                if (!(scaledDistance > 2)) {
                    delay = if (scaledDistance > 1) 300 else 0
                }
            } else if (!stateTree.nearbyRequestTree.hasData()) {
                var idle = true
                if (stateTree is HomeFragmentViewModel) {
                    if ((stateTree as HomeFragmentViewModel).bookingCell.hasData() || (stateTree as HomeFragmentViewModel).ridingInfoCell.hasData()) {
                        idle = false
                    }
                }
                if (idle) {
                    delay = 0
                }
            }
            // A delay of 0 means no refresh is scheduled at all, not an immediate one.
            if (delay > 0) {
                scheduleUpdate(mapStatus.center, delay.toLong())
            }
        }
    }

    /**
     * Divisor for the distance to the request centre. A zero result makes the ratio infinite, or
     * NaN if the distance is also zero.
     */
    abstract fun distanceScale(nearby: HomeNearby): Double

    private fun scheduleUpdate(location: Location, delay: Long) {
        // Captures the map centre, not the selected location. updateLocation runs only if the flag
        // tree has data when the runnable fires.
        pendingUpdate = Runnable {
            if (stateTree.nearbyFlagTree.hasData()) {
                component.updateLocation(location, true)
            }
            if (stateTree is HomeFragmentViewModel) {
                onLocationChanged(location)
            }
        }.also {
            MainThread.postOnMainThreadDelayed(it, delay)
        }
    }

    // Called after a delayed refresh on the home screen; does nothing by default
    open fun onLocationChanged(location: Location) {
    }
}
