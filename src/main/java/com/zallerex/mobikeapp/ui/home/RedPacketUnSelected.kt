package com.zallerex.mobikeapp.ui.home

import com.zallerex.statetree.StateSupplier

/**
 * Unselected counterpart of RedPacketSelected; animateToViewport defaults to false, and getState
 * returns parent.
 */
data class RedPacketUnSelected(
    val parent: RedPacketReady,
    val mode: Int,
    val animateToViewport: Boolean = false
) : StateSupplier<RedPacketReady> {
    override fun getState(): RedPacketReady {
        return parent
    }
}
