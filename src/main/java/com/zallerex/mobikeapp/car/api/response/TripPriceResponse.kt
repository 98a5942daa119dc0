/*
 * Wraps the price quote list of a trip price reply and offers parseList, which reads raw JSON
 * inside an ApiResponse envelope into that list.
 */
package com.zallerex.mobikeapp.car.api.response

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zallerex.mobikeapp.net.base.ApiResponse

data class TripPriceResponse(
        /**
         * 价格列表.
         */
        @SerializedName("priceList")
        val priceList: List<TripPriceBean>? = null

) {
    companion object {
        /**
         * Never returns null: null or empty input, a parse exception (printed, then dropped),
         * missing data or missing priceList all give an empty list.
         */
        fun parseList(s: String?): List<TripPriceBean> {
            if (s.isNullOrEmpty()) {
                return emptyList()
            }
            val result = try {
                val gson = Gson()
                gson.fromJson<ApiResponse<TripPriceResponse>>(s, TripPriceTypeToken().type)?.data?.priceList
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            return result ?: emptyList()
        }

        /**
         * Subclassing TypeToken keeps the full generic type at runtime, which Gson needs to build
         * the nested data field.
         */
        private class TripPriceTypeToken : TypeToken<ApiResponse<TripPriceResponse>>()
    }
}
