/*
 * Groups the current riding state with optional bike and prize info, either of which may be null,
 * as a state-tree root.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.RidingState
import com.zallerex.mobikeapp.data.UnlockTreasurePrizeInfo
import com.zallerex.statetree.StateTreeRoot

data class HomeRiding(val bikeInfo: BikeInfo?,
                               val prizeInfo: UnlockTreasurePrizeInfo?,
                               val data: RidingState) : StateTreeRoot
