package com.zallerex.mobikeapp.ui.home

import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.ui.bikecommon.MapHolder
import com.zallerex.statetree.StateSupplier

/**
 * A chosen destination while riding in red packet mode; getState still returns the parent.
 */
data class RedPacketRidingMarkerSelected(val parent: RedPacketRiding, val dest: NearbyItem, val mode: Int): MapHolder(), StateSupplier {
    override fun getState(): Any {
        return parent
    }
}
