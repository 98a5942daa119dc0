/*
 * An RxJava predicate that passes only locations not flagged stale; stale locations are filtered
 * out.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.infrastructure.location.Location
import io.reactivex.functions.Predicate

internal object HomeFragmentFreshLocationFilter : Predicate<Location> {

    override fun test(location: Location): Boolean = !location.stale
}
