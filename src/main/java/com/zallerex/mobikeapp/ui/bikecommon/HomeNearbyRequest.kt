package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.infrastructure.location.Location
import com.zallerex.statetree.TreeData
import io.reactivex.disposables.Disposable

class HomeNearbyRequest(
        /** parent state */
        val parent: HomeNearby,
        /** center of the request */
        val requestCenter: Location,
        /** whether it is requested by area */
        val byArea: Boolean
) : TreeData<HomeNearby> {
    /**
     * The parent's state is supplied while the request is pending.
     */
    override fun getState(): HomeNearby = parent

    /** holds request */
    internal var disposable: Disposable? = null
}
