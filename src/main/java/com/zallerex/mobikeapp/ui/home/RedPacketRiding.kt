package com.zallerex.mobikeapp.ui.home

import com.zallerex.statetree.StateSupplier

/**
 * Riding variant of red packet mode, exposing the HomeRiding parent.
 */
data class RedPacketRiding(val parent: HomeRiding) : StateSupplier {
    override fun getState(): Any {
        return parent
    }
}
