/*
 * Tells whether two location–tick pairs are close enough to count as the same request. Only the
 * locations are compared, and the tick values are ignored.
 */
package com.zallerex.mobikeapp.ebike.logic

import com.zallerex.infrastructure.location.Location

object LocationNearbyComparator : ((Pair<Location, Long>, Pair<Location, Long>) -> Boolean) {

	override fun invoke(pair1: Pair<Location, Long>, pair2: Pair<Location, Long>): Boolean {
		return this.isWithinDistance(pair1, pair2)
	}

	/**
	 * Strictly below 500: a distance of 499.9 gives true, while exactly 500 gives false.
	 */
	private fun isWithinDistance(pair1: Pair<Location, Long?>, pair2: Pair<Location, Long?>): Boolean =
		pair1.first.distance(pair2.first) < 500.0
}
