/*
 * Root of a state tree holding two flags, both false by default; getState wraps this instance with
 * RootFactory.createRoot.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.statetree.RootState
import com.zallerex.statetree.StateTreeRoot

data class I18nMplMode(val isNeedScanParkingCode: Boolean = false,
                       val isInGeoFence: Boolean = false) : StateTreeRoot{
    override fun getState(): RootState = StateTreeRoot.RootFactory.createRoot(this)
}
