/*
 * Wraps a selected fence as a state-tree root; getState delegates to toSelectionState, which asks
 * RootFactory to create a root from this object.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.mobikeapp.data.FenceInfo
import com.zallerex.statetree.RootState
import com.zallerex.statetree.StateTreeRoot

data class FenceSelection(
        val fenceInfo: FenceInfo
) : StateTreeRoot {
    override fun getState(): RootState {
        return toSelectionState()
    }

    fun toSelectionState(): RootState {
        return StateTreeRoot.RootFactory.createRoot(this)
    }
}
