/*
 * Map-holding node for a selected destination item and mode under RedPacketRiding; getState
 * returns that parent.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.ui.bikecommon.MapHolder
import com.zallerex.statetree.TreeData

data class RedPacketRidingMarkerSelected(val parent: RedPacketRiding, val dest: NearbyItem, val mode: Int): MapHolder(), TreeData<RedPacketRiding> {
    override fun getState(): RedPacketRiding {
        return parent
    }
}
