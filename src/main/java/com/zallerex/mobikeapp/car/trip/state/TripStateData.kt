/*
 * Carries a trip status together with its optional trip id, detail data and previous status.
 */
package com.zallerex.mobikeapp.car.trip.state

import com.zallerex.mobikeapp.car.api.response.TripDetailBean

data class TripStateData(
    val status: Int,
    val tripId: String?,
    val data: TripDetailBean?,
    val oldStatus: Int?,
)
