package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.boundsAround
import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.NearbyInfo
import com.zallerex.statetree.RootState
import com.zallerex.statetree.StateTreeRoot

data class HomeNearby(
        /** center of the request geometry */
        val requestCenter: Location,
        val data: NearbyInfo,
        private val viewportByArea: Boolean = false
) : StateTreeRoot {

    /** current viewport center */
    private val center: Location = requestCenter

    /** bikes list */
    val bikes: List<BikeInfo> = data.bikes

    /** map viewport */
    val firstLocation: Location
    /** map viewport */
    val secondLocation: Location

    /**
     * Runs after the constructor properties above, so bikes and center are already set.
     */
    init {
        // points to calc viewport: by area the five closest areas, else all bikes
        val points = if (viewportByArea) {
            (data.mpls.map { it.location } + data.redPacketAreas.map { it.location })
                    .sortedBy { it.distance(center) }.take(5)
        } else {
            // With an empty bike list only the center feeds the bounds.
            bikes.map { it.location }
        }

        // The two corners of the viewport, computed once when the state is built.
        val bounds = boundsAround(points, center)
        firstLocation = bounds.first
        secondLocation = bounds.second
    }

    /** whether this nearby request got any items, always true by area */
    val hasItems = viewportByArea || (bikes.size + data.mpls.map { it.count }.sum()) > 0

    /** the first bike */
    val firstBike: BikeInfo? = bikes.firstOrNull()

    /**
     * Root of the state tree; children return this instance as their parent.
     */
    override fun getState(): RootState = StateTreeRoot.RootFactory.createRoot(this)
}
