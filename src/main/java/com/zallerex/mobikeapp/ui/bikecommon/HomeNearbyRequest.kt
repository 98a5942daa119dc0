package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.infrastructure.location.Location
import com.zallerex.statetree.StateSupplier
import io.reactivex.disposables.Disposable

class HomeNearbyRequest(
        /** parent state */
        val parent: HomeNearby,
        /** center of the request */
        val requestCenter: Location,
        /** whether it is requested by area */
        val byArea: Boolean
) : StateSupplier {
    /**
     * The parent's state is supplied while the request is pending.
     */
    override fun getState(): Any = parent

    /** holds request */
    internal var disposable: Disposable? = null
}
