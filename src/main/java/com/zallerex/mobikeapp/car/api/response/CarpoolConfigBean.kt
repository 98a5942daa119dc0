/*
 * Gson model of the carpool settings that HomeTabBean reads from its "carpoolConfig" key. It
 * covers ride time ranges and a minute scale, thanks-fee steps and caps for local and intercity
 * rides, a per-ride passenger limit, a narration text and three link strings.
 */
package com.zallerex.mobikeapp.car.api.response

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so a key missing from the JSON leaves it null and
 * each reader must handle that.
 */
data class CarpoolConfigBean(

	@field:SerializedName("intercityThanksFeeStep")
	val intercityThanksFeeStep: Int? = null,

	@field:SerializedName("intercityRideTimeRange")
	val intercityRideTimeRange: Int? = null,

	@field:SerializedName("rideTimeScaleMins")
	val rideTimeScaleMins: Int? = null,

	@field:SerializedName("insuranceUrl")
	val insuranceUrl: String? = null,

	@field:SerializedName("singleRideMaxPerson")
	val singleRideMaxPerson: Int? = null,

	@field:SerializedName("narration")
	val narration: String? = null,

	@field:SerializedName("maxThanksFee")
	val maxThanksFee: Int? = null,

	@field:SerializedName("rideTimeRange")
	val rideTimeRange: Int? = null,

	@field:SerializedName("thanksFeeStep")
	val thanksFeeStep: Int? = null,

	@field:SerializedName("intercityMaxThanksFee")
	val intercityMaxThanksFee: Int? = null,

	@field:SerializedName("priceUrl")
	val priceUrl: String? = null,

	@field:SerializedName("ruleUrl")
	val ruleUrl: String? = null
)
