package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.statetree.StateSupplier

/**
 * A child one level below the flag, resolving its state through it.
 */
class HomeNearbyFlagChild(val parent: HomeNearbyFlag) : StateSupplier {
    override fun getState(): Any = parent
}
