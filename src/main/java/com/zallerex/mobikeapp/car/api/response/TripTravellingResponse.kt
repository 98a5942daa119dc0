/*
 * Turns a JSON response body into the shared ApiResponse envelope that carries a
 * TripTravellingResponse as its data. parseOrderDetail returns only the orderDetail list from that
 * envelope, and parseResponse returns the whole envelope. Each call builds a new Gson and passes
 * it the type from a TypeToken subclass, so Gson knows the full generic type. A parse failure in
 * either method gives null rather than an exception.
 */
package com.zallerex.mobikeapp.car.api.response

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zallerex.mobikeapp.net.base.ApiResponse
import timber.log.Timber

data class TripTravellingResponse(
        /**
         * 行程list
         */
        @SerializedName("orderDetail")
        val orderDetail: List<TripDetailBean>? = null,

        /**
         * 取消订单的item
         */
        @SerializedName("lastCancelOrder")
        val lastCancelOrder: TripDetailBean? = null
) {
    companion object {
        /**
         * 解析出行item列表
         */
        fun parseOrderDetail(jsonString: String?): List<TripDetailBean>? {
            // Only null is rejected here, so an empty string still goes on to Gson.
            jsonString ?: return null

            var responseObj: ApiResponse<TripTravellingResponse>? = null
            try {
                val type = TripListTypeToken().type
                responseObj = Gson().fromJson<ApiResponse<TripTravellingResponse>>(jsonString, type)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Null comes back when parsing threw, when Gson produced nothing, or when data or
            // orderDetail is missing, so callers cannot tell these cases apart.
            if (responseObj == null) return null
            return responseObj.data?.orderDetail
        }

        /**
         * Subclassing TypeToken keeps the generic argument that a plain class literal would lose.
         */
        private class TripListTypeToken : TypeToken<ApiResponse<TripTravellingResponse>>()

        /**
         * 解析出行响应体
         */
        fun parseResponse(jsonString: String?): ApiResponse<TripTravellingResponse>? {
            /**
             * TextUtils.isEmpty rejects null and "", but a string of only whitespace still reaches
             * Gson.
             */
            if (TextUtils.isEmpty(jsonString)) {
                return null
            }

            var ret: ApiResponse<TripTravellingResponse>? = null
            try {
                val gson = Gson()
                ret = gson.fromJson<ApiResponse<TripTravellingResponse>>(jsonString, TripResponseTypeToken().type)
            } catch (e: Exception) {
                // Errors are logged at debug level and swallowed, so ret stays null.
                Timber.d(e)
            }

            return ret
        }

        private class TripResponseTypeToken : TypeToken<ApiResponse<TripTravellingResponse>>()
    }
}
