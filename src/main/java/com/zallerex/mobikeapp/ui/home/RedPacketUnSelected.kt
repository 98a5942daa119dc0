/*
 * State node under a RedPacketReady parent, which getState returns, without a selection;
 * animateToViewport defaults to false.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.statetree.TreeData

data class RedPacketUnSelected(
    val parent: RedPacketReady,
    val mode: Int,
    val animateToViewport: Boolean = false
) : TreeData<RedPacketReady> {
    override fun getState(): RedPacketReady {
        return parent
    }
}
