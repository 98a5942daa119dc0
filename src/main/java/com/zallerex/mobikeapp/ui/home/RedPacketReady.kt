/*
 * Red-packet mode node under a HomeNearby; getState returns that parent unchanged.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.mobikeapp.ui.bikecommon.HomeNearby
import com.zallerex.statetree.TreeData

class RedPacketReady(val parent: HomeNearby) : TreeData<HomeNearby> {
    override fun getState(): HomeNearby {
        return parent
    }
}
