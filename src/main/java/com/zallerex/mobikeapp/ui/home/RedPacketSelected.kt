/*
 * Immutable state node holding the chosen NearbyItem under a RedPacketReady parent, which getState
 * returns; it also extends MapHolder.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.ui.bikecommon.MapHolder
import com.zallerex.statetree.TreeData

data class RedPacketSelected(
    val parent: RedPacketReady,
    val mode: Int,
    val selection: NearbyItem
) : MapHolder(), TreeData<RedPacketReady> {
    override fun getState(): RedPacketReady {
        return parent
    }
}
