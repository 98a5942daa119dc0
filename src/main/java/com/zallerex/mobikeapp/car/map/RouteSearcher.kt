/*
 * Runs driving route searches between two points and keeps up to 20 non-null results in an
 * in-memory LRU cache. The returned toggle lets a caller suppress a pending answer: turning it on
 * before the search responds stops the callback. A cache hit calls back at once, before the toggle
 * is even returned.
 */
package com.zallerex.mobikeapp.car.map

import android.support.v4.util.LruCache
import com.baidu.middleware.map.LatLng
import com.baidu.middleware.search.DrivingRouteResult
import com.baidu.middleware.search.RoutePlanSearch
import com.zallerex.mobikeapp.car.map.utils.SimpleToggle
import com.zallerex.mobikeapp.car.map.utils.Toggle

object RouteSearcher {
    private val routeCache = LruCache<String, DrivingRouteResult>(20)

    /**
     * Uses the exact bit patterns of the coordinates, so only identical points share an entry.
     * A-to-B and B-to-A are stored under separate keys.
     */
    private fun buildKey(aPoint: LatLng, bPoint: LatLng): String {
        return java.lang.Double.doubleToLongBits(aPoint.latitude).toString() +
                java.lang.Double.doubleToLongBits(aPoint.longitude).toString() +
                java.lang.Double.doubleToLongBits(bPoint.latitude).toString() +
                java.lang.Double.doubleToLongBits(bPoint.longitude).toString()
    }

    fun searchDrivingRoute(aPoint: LatLng, bPoint: LatLng, callback: (DrivingRouteResult?) -> Unit): Toggle {
        val toggle = SimpleToggle()
        val result = routeCache.get(buildKey(aPoint, bPoint))
        if (result != null) {
            callback(result)
            return toggle
        }
        val search = RoutePlanSearch.newInstance()
        search.setOnGetRoutePlanResultListener(object : RoutePlanResultAdapter() {
            override fun onGetDrivingRouteResult(result: DrivingRouteResult?) {
                // The search object is destroyed on every response, before the result is examined.
                search.destroy()
                result?.let {
                    routeCache.put(buildKey(aPoint, bPoint), it)
                }
                // A null result is still delivered but never cached, so the next call for the same
                // points searches again.
                if (!toggle.isOn()) {
                    callback(result)
                }
            }
        })
        search.drivingSearch(aPoint, bPoint)
        return toggle
    }

}
