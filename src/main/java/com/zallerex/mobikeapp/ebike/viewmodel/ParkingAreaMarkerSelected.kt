/*
 * Snapshot of a map selection, holding the chosen nearby item and its ParkingAreaMakerSelectType,
 * exposed as a state-tree root built from itself.
 */
package com.zallerex.mobikeapp.ebike.viewmodel

import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.ui.bikecommon.MapHolder
import com.zallerex.statetree.RootState
import com.zallerex.statetree.StateTreeRoot

data class ParkingAreaMarkerSelected(
    val selection: NearbyItem,
    val type: ParkingAreaMakerSelectType
) : MapHolder(), StateTreeRoot {
    override fun getState(): RootState = StateTreeRoot.RootFactory.createRoot(this)
}
