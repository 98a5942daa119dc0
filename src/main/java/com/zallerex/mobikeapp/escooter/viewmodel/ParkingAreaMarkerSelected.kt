/*
 * A child of HomeNearbySelected that records which parking-area marker type was selected; getState
 * returns the parent.
 */
package com.zallerex.mobikeapp.escooter.viewmodel

import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbySelected
import com.zallerex.statetree.TreeData

data class ParkingAreaMarkerSelected(
    val parent: HomeNearbySelected,
    val typeEScooter: EScooterParkingAreaMakerSelectType
) : TreeData<HomeNearbySelected> {
    override fun getState(): HomeNearbySelected = parent
}
