/*
 * Pairs a fence with the select type that goes with it.
 */
package com.zallerex.mobikeapp.data

import com.zallerex.mobikeapp.ebike.viewmodel.ParkingAreaMakerSelectType

data class SpockFenceInfoAndAction(
    val action: ParkingAreaMakerSelectType,
    val info: SpockFenceInfo
)
