package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.statetree.StateSupplier

/**
 * Marks one nearby item as selected on top of the parent nearby state.
 */
data class HomeNearbySelected(val parent: HomeNearby,
                              /** the selected nearby item */
                              val dest: NearbyItem) : MapHolder(), StateSupplier {
    override fun getState(): Any = parent
}
