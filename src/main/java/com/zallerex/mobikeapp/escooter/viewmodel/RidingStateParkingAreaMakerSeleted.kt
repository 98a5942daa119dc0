/*
 * A child of an EScooterRiding node that keeps the chosen NearbyItem destination; generated
 * equality covers parent and dest only, not MapHolder fields.
 */
package com.zallerex.mobikeapp.escooter.viewmodel

import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.ui.bikecommon.MapHolder
import com.zallerex.statetree.TreeData

data class RidingStateParkingAreaMakerSeleted(
    val parent: EScooterRiding,
    val dest: NearbyItem
) : MapHolder(), TreeData<EScooterRiding> {
    override fun getState(): EScooterRiding = parent
}
