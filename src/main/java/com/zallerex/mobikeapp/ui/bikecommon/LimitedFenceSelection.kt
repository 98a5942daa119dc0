/*
 * Data class that makes a selected limited fence a state-tree root; getState wraps this instance,
 * and equality compares the fence info.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.mobikeapp.data.LimitedFenceInfo
import com.zallerex.statetree.RootState
import com.zallerex.statetree.StateTreeRoot

data class LimitedFenceSelection(val limitedFenceInfo: LimitedFenceInfo) : StateTreeRoot {

    override fun getState(): RootState {
        return StateTreeRoot.RootFactory.createRoot(this)
    }
}
