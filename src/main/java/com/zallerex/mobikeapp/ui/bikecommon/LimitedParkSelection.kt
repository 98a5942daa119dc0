/*
 * Data class that makes a selected limited park a state-tree root with its map holder, which the
 * controller uses for home pin and route; equality compares both fields.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.mobikeapp.data.LimitedParkInfo
import com.zallerex.statetree.RootState
import com.zallerex.statetree.StateTreeRoot

data class LimitedParkSelection(val homePinAndRouteAttachment: MapHolder, val limitedParkInfo: LimitedParkInfo) : StateTreeRoot {

    override fun getState(): RootState {
        return StateTreeRoot.RootFactory.createRoot(this)
    }
}
