/*
 * Gson model of one nearby vehicle: car type, coordinates, bearing, and whole-number duration and
 * distance, all nullable.
 */
package com.zallerex.mobikeapp.car.api.response

import com.google.gson.annotations.SerializedName

data class NearByBean(

	@field:SerializedName("duration")
	val duration: Int? = null,

	@field:SerializedName("carType")
	val carType: Int? = null,

	@field:SerializedName("distance")
	val distance: Int? = null,

	@field:SerializedName("bearing")
	val bearing: Float? = null,

	@field:SerializedName("latitude")
	val latitude: Double? = null,

	@field:SerializedName("longitude")
	val longitude: Double? = null
)
