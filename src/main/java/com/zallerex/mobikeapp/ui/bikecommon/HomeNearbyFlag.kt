/*
 * Tree node that points back to a HomeNearby parent and carries an enabled flag, true by default.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.statetree.TreeData

class HomeNearbyFlag(val parent: HomeNearby,
                     val enabled: Boolean = true) : TreeData<HomeNearby> {
    override fun getState(): HomeNearby = parent
}
