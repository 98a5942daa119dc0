/*
 * Finds the nearest fence of a requested type among those returned by the fence API and measures
 * the distance from the current location to it. The location and the config both come from
 * SplashConfigProvider.ConfigLoader.
 */
package com.zallerex.mobikeapp.escooter.logic

import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.api.ZallerexApiHolder
import com.zallerex.mobikeapp.data.EScooterFenceInfoResponse
import com.zallerex.mobikeapp.data.OperationConfig
import com.zallerex.mobikeapp.data.SpockFenceInfo
import com.zallerex.mobikeapp.ui.bikecommon.mid.NearbyMarkerLayer
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider

class NearestFenceFinder(private val map: NearbyMarkerLayer) : SplashConfigProvider {

    override fun currentConfig(): OperationConfig = SplashConfigProvider.ConfigLoader.loadConfig(this)

    fun getLocation(): Location = SplashConfigProvider.ConfigLoader.currentLocation(this)

    /**
     * Defaults to type 2, the parking-zone list. When no fence is found it returns 10000; a found
     * distance is truncated, e.g. 37.8 becomes 37.
     */
    fun getDistanceToFence(type: Int = 2): Int {
        val location = findNearestFence(type)?.location
        return if (location != null) {
            location.distance(getLocation()).toInt()
        } else {
            10000
        }
    }

    fun findNearestFence(type: Int): SpockFenceInfo? {
        val response: EScooterFenceInfoResponse = ZallerexApiHolder.getZallerexApi().escooterFenceApi()
            .getFenceInfo(type.toString()).c()
        // Types other than 4, 2 and 1 fall back to the operation zone, e.g. type 3 is treated like
        // type 1.
        val fences = when (type) {
            4 -> response.data.nonParkingZone
            2 -> response.data.parkingZone
            1 -> response.data.operationZone
            else -> response.data.operationZone
        }.takeIf {
            // An empty list returns null, which getDistanceToFence turns into its fallback value.
            it.isNotEmpty()
        } ?: return null

        // Picks the fence nearest to the current location
        return fences.minByOrNull {
            // getLocation is called again for each fence, and on ties the first fence in list
            // order is kept.
            getLocation().distance(it.location)
        }
    }
}
