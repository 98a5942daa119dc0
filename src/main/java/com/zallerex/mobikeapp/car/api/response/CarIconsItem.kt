/*
 * Gson model pairing a numeric car type with an icon string, both nullable.
 */
package com.zallerex.mobikeapp.car.api.response

import com.google.gson.annotations.SerializedName

data class CarIconsItem(

	@field:SerializedName("carType")
	val carType: Int? = null,

	@field:SerializedName("icon")
	val icon: String? = null
)
