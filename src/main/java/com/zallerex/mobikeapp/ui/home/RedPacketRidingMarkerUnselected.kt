/*
 * Immutable state node under a RedPacketRiding parent, which getState returns; animateToViewport
 * defaults to false.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.statetree.TreeData

data class RedPacketRidingMarkerUnselected(
    val parent: RedPacketRiding,
    val animateToViewport: Boolean = false,
    val mode: Int
) : TreeData<RedPacketRiding> {
    override fun getState(): RedPacketRiding {
        return parent
    }
}
