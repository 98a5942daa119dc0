/*
 * Map overlay manager that centers on the shared location provider's last known position and
 * leaves every marker click unhandled by returning false.
 */
package com.zallerex.mobikeapp.car.map

import com.baidu.middleware.map.LatLng
import com.baidu.middleware.map.Marker
import com.baidu.middleware.map.MidMap
import com.baidu.middleware.map.OverlayManager
import com.zallerex.mobikeapp.util.LocationProviderHolder

class CarOverlayManager(midMap: MidMap) : OverlayManager(midMap) {

    override fun getCenterPosition(): LatLng? {
        return LocationProviderHolder.getProvider().lastLatLng
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        return false
    }
}
