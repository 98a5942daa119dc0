/*
 * Combiner for combineLatest that pairs the latest location with the latest timer tick. Each pair
 * feeds the similarity check.
 */
package com.zallerex.mobikeapp.ebike.logic

import com.zallerex.infrastructure.location.Location
import io.reactivex.functions.BiFunction

internal class LocationTimerZipper : BiFunction<Location, Long, Pair<Location, Long>> {
	override fun apply(location: Location, time: Long): Pair<Location, Long> {
		return Pair(location, time)
	}
}
