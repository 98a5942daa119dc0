/*
 * Snapshot for reserving that pairs the Reserving riding state with the map pin location and
 * exposes itself as a state-tree root. Data-class equality compares both fields.
 */
package com.zallerex.mobikeapp.ebike.viewmodel

import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.data.EBikeRidingState
import com.zallerex.mobikeapp.ui.bikecommon.MapHolder
import com.zallerex.statetree.RootState
import com.zallerex.statetree.StateTreeRoot

data class EBikeReservingBike(
    val state: EBikeRidingState.Reserving,
    val pinPosition: Location
) : MapHolder(), StateTreeRoot {
    override fun getState(): RootState = StateTreeRoot.RootFactory.createRoot(this)
}
