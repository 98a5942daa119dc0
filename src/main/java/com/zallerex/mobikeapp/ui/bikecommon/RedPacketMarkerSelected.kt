/*
 * State-tree node whose getState returns its HomeNearbySelected parent.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.statetree.TreeData
import io.reactivex.disposables.Disposable

data class RedPacketMarkerSelected(val parent: HomeNearbySelected) : TreeData<HomeNearbySelected> {

    override fun getState(): HomeNearbySelected {
        return parent
    }

    /**
     * Declared outside the constructor, so data-class equals, hashCode and copy ignore it.
     */
    var disposable: Disposable? = null

}
