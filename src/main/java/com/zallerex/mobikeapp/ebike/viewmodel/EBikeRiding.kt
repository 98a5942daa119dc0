/*
 * Snapshot of an active ride: optional bike info, optional unlock prize info and the riding state.
 * It is exposed as a state-tree root built from itself and compared field by field.
 */
package com.zallerex.mobikeapp.ebike.viewmodel

import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.EBikeRidingState
import com.zallerex.mobikeapp.data.UnlockTreasurePrizeInfo
import com.zallerex.statetree.RootState
import com.zallerex.statetree.StateTreeRoot

data class EBikeRiding(
    val bikeInfo: BikeInfo?,
    val prizeInfo: UnlockTreasurePrizeInfo?,
    val data: EBikeRidingState
) : StateTreeRoot {
    override fun getState(): RootState = StateTreeRoot.RootFactory.createRoot(this)
}
