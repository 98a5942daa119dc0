/*
 * Tree node for a red-packet load under RedPacketReady, holding a mode, the request centre and
 * whether map movement triggered it; getState returns the parent.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.infrastructure.location.Location
import com.zallerex.statetree.TreeData

class RedPacketLoading(val parent: RedPacketReady,
                       val mode: Int,
                       val requestCenter: Location,
                       /** Request for data triggered by map movement */
                       private val fromMapMovement: Boolean) : TreeData<RedPacketReady> {
    override fun getState(): RedPacketReady {
        return parent
    }

}
