/*
 * Holds an optional reserving state and pin location as a map-holding state-tree root, and
 * getState builds a RootState from this instance. Generated equals and copy cover only state and
 * pinPosition, not MapHolder's fields.
 */
package com.zallerex.mobikeapp.escooter.viewmodel

import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.data.EScooterRidingState
import com.zallerex.mobikeapp.ui.bikecommon.MapHolder
import com.zallerex.statetree.RootState
import com.zallerex.statetree.StateTreeRoot

data class EScooterReservingBike(
    val state: EScooterRidingState.Reserving? = null,
    val pinPosition: Location? = null
) : MapHolder(), StateTreeRoot {
    override fun getState(): RootState = StateTreeRoot.RootFactory.createRoot(this)
}
