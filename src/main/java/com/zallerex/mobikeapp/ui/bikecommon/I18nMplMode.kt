package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.statetree.StateTreeRoot

/**
 * Root state for parking mode; both flags default to false.
 */
data class I18nMplMode(val isNeedScanParkingCode: Boolean = false,
                       val isInGeoFence: Boolean = false) : StateTreeRoot{
    override fun getState(): Any = buildState()
}
