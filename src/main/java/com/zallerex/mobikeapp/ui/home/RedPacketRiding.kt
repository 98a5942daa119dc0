/*
 * Red-packet node under HomeRiding; getState returns that parent.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.statetree.TreeData

data class RedPacketRiding(val parent: HomeRiding) : TreeData<HomeRiding> {
    override fun getState(): HomeRiding {
        return parent
    }
}
