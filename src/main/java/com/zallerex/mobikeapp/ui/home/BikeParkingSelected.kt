/*
 * Root state for a selected nearby item and its selection type; asStateNode wraps this instance
 * into a RootState through StateTreeRoot's factory.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.ui.bikecommon.MapHolder
import com.zallerex.statetree.RootState
import com.zallerex.statetree.StateTreeRoot

data class BikeParkingSelected(val selection: NearbyItem, val type: BikeParkingSelectType) : MapHolder(), StateTreeRoot {
    fun asStateNode(): RootState {
        return StateTreeRoot.RootFactory.createRoot(this)
    }
}
