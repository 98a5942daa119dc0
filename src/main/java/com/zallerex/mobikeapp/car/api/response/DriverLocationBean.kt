/*
 * Gson model of a driver's position and heading. parse unwraps the ApiResponse envelope and
 * returns only its data, giving null for empty input, any exception, or an envelope without data.
 */
package com.zallerex.mobikeapp.car.api.response

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zallerex.mobikeapp.net.base.ApiResponse

/**
 * The JSON keys longitude and latitude map to lng and lat; bearing is a non-null Float that
 * defaults to 0.
 */
data class DriverLocationBean(
    @SerializedName("longitude")
    val lng: Double? = null,
    @SerializedName("latitude")
    val lat: Double? = null,
    @SerializedName("bearing")
    val bearing: Float = 0f
){
    companion object {
        fun parse(json: String?): DriverLocationBean? {
            if (TextUtils.isEmpty(json))return null
            return try {
                val gson = Gson()
                // Declaring apiResult non-null makes Kotlin check Gson's result, so a body that
                // parses to null throws here and the catch returns null.
                val apiResult: ApiResponse<DriverLocationBean> = gson.fromJson(json, object : TypeToken<ApiResponse<DriverLocationBean>>() {}.type)
                apiResult.data
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
