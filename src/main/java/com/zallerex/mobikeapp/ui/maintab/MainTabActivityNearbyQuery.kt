/*
 * RxJava mapping function that forwards a location to the nearby API of the shared API holder and
 * returns that query's Single of Location.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.api.InstanceHolderB
import io.reactivex.functions.Function
import io.reactivex.Single

object MainTabActivityNearbyQuery : Function<Location, Single<Location>> {
    override fun apply(t: Location) = queryNearby(t)

    private fun queryNearby(loc: Location): Single<Location> =
            InstanceHolderB.getInstance().nearbyApi.fetchNearby(loc)
}
