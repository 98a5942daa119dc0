package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.statetree.StateSupplier

/**
 * Flag state hung under a nearby state; enabled defaults to true.
 */
class HomeNearbyFlag(val parent: HomeNearby,
                     val enabled: Boolean = true) : StateSupplier {
    override fun getState(): Any = parent
}
