/*
 * RxJava predicate that accepts a Location only when it is not marked stale, so filtering with it
 * drops stale fixes.
 */
package com.zallerex.mobikeapp.ebike

import com.zallerex.infrastructure.location.Location
import io.reactivex.functions.Predicate

object FreshLocationPredicate : Predicate<Location> {
    override fun test(t: Location): Boolean {
        return isFresh(t)
    }

    fun isFresh(location: Location): Boolean {
        return !location.stale
    }
}
