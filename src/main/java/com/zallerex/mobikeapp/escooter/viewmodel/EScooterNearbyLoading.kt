/*
 * Holds nearby-loading query settings under a HomeNearbyRequest parent, and getState returns that
 * parent; radius 2.0, geoFenceType 1 and limit 20 apply when only parent is passed.
 */
package com.zallerex.mobikeapp.escooter.viewmodel

import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyRequest
import com.zallerex.statetree.TreeData

data class EScooterNearbyLoading(
    val parent: HomeNearbyRequest,
    val isSelectedParkingTab: Boolean = false,
    val radius: Double = 2.0,
    val geoFenceType: Int = 1,
    val limit: Int = 20
) : TreeData<HomeNearbyRequest> {
    override fun getState(): HomeNearbyRequest = parent
}
