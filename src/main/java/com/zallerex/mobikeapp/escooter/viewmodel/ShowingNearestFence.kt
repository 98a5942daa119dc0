/*
 * A child of HomeNearbyFlag carrying the fence list to show, which may be null; getState returns
 * the parent.
 */
package com.zallerex.mobikeapp.escooter.viewmodel

import com.zallerex.mobikeapp.data.SpockFenceInfo
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyFlag
import com.zallerex.statetree.TreeData

data class ShowingNearestFence(
    val parent: HomeNearbyFlag,
    val fenceList: List<SpockFenceInfo>?
) : TreeData<HomeNearbyFlag> {
    override fun getState(): HomeNearbyFlag = parent
}
