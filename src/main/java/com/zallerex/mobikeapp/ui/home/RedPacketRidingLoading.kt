/*
 * Loading node under RedPacketRiding with a mode and a request centre; fromMapMovement defaults to
 * false, and getState returns the parent.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.infrastructure.location.Location
import com.zallerex.statetree.TreeData

data class RedPacketRidingLoading(
        val parent: RedPacketRiding,
        private val requestCenter: Location,
        private val fromMapMovement: Boolean = false,
        val mode: Int
)
    : TreeData<RedPacketRiding> {
    override fun getState(): RedPacketRiding {
        return parent
    }
}
