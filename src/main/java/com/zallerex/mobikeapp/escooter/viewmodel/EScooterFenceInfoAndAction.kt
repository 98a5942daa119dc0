/*
 * Bundles a fence's info with the selection type chosen for it.
 */
package com.zallerex.mobikeapp.escooter.viewmodel

import com.zallerex.mobikeapp.data.SpockFenceInfo

data class EScooterFenceInfoAndAction(
    val action: EScooterParkingAreaMakerSelectType,
    val info: SpockFenceInfo
)
