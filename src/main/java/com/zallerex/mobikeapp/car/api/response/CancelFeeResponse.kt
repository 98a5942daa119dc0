/*
 * Holds a cancellation's order id, fee and text, and parses a JSON string into the full
 * ApiResponse envelope rather than only its data. parse returns null for null input or when Gson
 * throws.
 */
package com.zallerex.mobikeapp.car.api.response

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zallerex.mobikeapp.net.base.ApiResponse

data class CancelFeeResponse(
    @SerializedName("orderId") val orderId: String? = null,
    @SerializedName("cancelFee") val cancelFee: Int? = null,
    @SerializedName("cancelCopy") val cancelCopy: String? = null
){
    companion object {
        fun parse(json: String?): ApiResponse<CancelFeeResponse>? {
            if (json == null) {
                return null
            }
            return try {
                val gson = Gson()
                // The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
                // CancelFeeResponse inside the envelope and not a generic map.
                gson.fromJson(json, object : TypeToken<ApiResponse<CancelFeeResponse>>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
