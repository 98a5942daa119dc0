/*
 * RxJava mapping function that turns a Boolean signal into a Single of a location from the shared
 * location provider.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import io.reactivex.functions.Function
import io.reactivex.Single

object MainTabActivityLocationFetcher : Function<Boolean, Single<Location>> {
    override fun apply(t: Boolean) = fetchLocation(t)

    /**
     * The result does not depend on the Boolean: true and false both lead to the same provider
     * call.
     */
    private fun fetchLocation(value: Boolean): Single<Location> =
            LocationServices.locationProvider.observeLocation()
}
