/*
 * A zip function that builds a Pair of Location and nullable Long from its two inputs. It returns
 * that pair as R without a runtime check.
 */
package com.zallerex.mobikeapp.ebike.logic

import com.zallerex.infrastructure.location.Location
import io.reactivex.functions.BiFunction

internal class PairZipper<T1 : Any, T2 : Any, R : Any> : BiFunction<T1, T2, R> {
    override fun apply(t1: T1, t2: T2): R {
        @Suppress("UNCHECKED_CAST")
        return Pair(t1 as Location, t2 as Long?) as R
    }
}
