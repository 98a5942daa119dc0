/*
 * Records one selected NearbyItem under a HomeNearby parent, also extending MapHolder; getState
 * hands back the parent.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.statetree.TreeData

data class HomeNearbySelected(val parent: HomeNearby,
                              /** the selected nearby item */
                              val dest: NearbyItem) : MapHolder(), TreeData<HomeNearby> {
    override fun getState(): HomeNearby = parent
}
