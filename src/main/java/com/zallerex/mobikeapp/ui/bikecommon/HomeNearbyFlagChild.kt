/*
 * Tree node one level below HomeNearbyFlag; getState returns that flag parent.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.statetree.TreeData

class HomeNearbyFlagChild(val parent: HomeNearbyFlag) : TreeData<HomeNearbyFlag> {
    override fun getState(): HomeNearbyFlag = parent
}
