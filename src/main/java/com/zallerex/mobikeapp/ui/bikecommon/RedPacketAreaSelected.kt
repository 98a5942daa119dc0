/*
 * State-tree data for a selected red packet area; it holds the area info, and getState returns its
 * parent marker-selection state.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.mobikeapp.data.RedPacketAreaInfo
import com.zallerex.statetree.TreeData

data class RedPacketAreaSelected(val parent: RedPacketMarkerSelected, val areaInfo: RedPacketAreaInfo) : TreeData<RedPacketMarkerSelected> {

    override fun getState(): RedPacketMarkerSelected {
        return parent
    }

}
