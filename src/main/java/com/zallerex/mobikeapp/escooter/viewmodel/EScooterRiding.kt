/*
 * A state-tree root pairing the current EScooterRidingState with possibly null bike info, and
 * getState wraps this instance through RootFactory.createRoot.
 */
package com.zallerex.mobikeapp.escooter.viewmodel

import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.EScooterRidingState
import com.zallerex.statetree.RootState
import com.zallerex.statetree.StateTreeRoot

data class EScooterRiding(val bikeInfo: BikeInfo?,
                          val state: EScooterRidingState
) : StateTreeRoot {
    override fun getState(): RootState = StateTreeRoot.RootFactory.createRoot(this)
}
