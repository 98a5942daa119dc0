/*
 * Draws the driving route from the start point to the end point, or only frames the two points,
 * whenever pending operations are flushed, and hides the route on pause. The route search is
 * registered through addCancelable. Only a result with ERRORNO.NO_ERROR is drawn; a null or failed
 * result just logs its error, or "unknown" when there is no result.
 */
package com.zallerex.mobikeapp.car.map

import com.baidu.middleware.search.ERRORNO
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import timber.log.Timber

/**
 * [CarMapListener]：AB 点 + 路径规划插件。
 */
internal class AbRouteOverlay(
    mapHolder: MapHolder,
    aPoint: LocationPoint,
    bPoint: LocationPoint,
    private val startRouteOnResume: Boolean = true
) : RideMapOverlay(
    mapHolder,
    aPoint,
    bPoint
), CarMapListener {

    fun showABPointRoute() {
        Timber.i("caller showABPointRoute")
        addCancelable(
            RouteSearcher.searchDrivingRoute(
                startPoint.toLatLng(),
                endPoint.toLatLng()
            ) { result ->
                if (result != null && result.error == ERRORNO.NO_ERROR) {
                    showRoute(result)
                } else {
                    val errorMsg = result?.error ?: "unknown"
                    Timber.e("cannot find route, cause: $errorMsg")
                }
            }
        )
    }

    fun setMyLocationEnabled(enabled: Boolean) {
        mapHolder.afterMapReady { midMap ->
            midMap.setMyLocationEnabled(enabled)
        }
    }

    override fun flushPendingOps() {
        super.flushPendingOps()
        // startRouteOnResume is fixed at construction and defaults to true; false skips the search
        // and only zooms to A and B.
        if (startRouteOnResume) {
            showABPointRoute()
        } else {
            zoomToABPoint()
        }
    }

    override fun pause() {
        super.pause()
        hideRoute()
    }

}
