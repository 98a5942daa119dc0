/*
 * Holds a carpool price quote whose fee fields are nullable Ints, so any field missing from the
 * JSON stays null. parsePriceResponse reads a JSON body into the ApiResponse envelope with this
 * class as its data, using Gson and the type from PriceResponseTypeToken. Null or empty input
 * returns null at once. Malformed JSON is logged through Timber and also returns null, so callers
 * must handle null.
 */
package com.zallerex.mobikeapp.car.api.response.carpool

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zallerex.mobikeapp.net.base.ApiResponse
import timber.log.Timber

/**
 * 拼车价格
 */
data class CarPoolPriceBean(
        @SerializedName("couponFee")
        val couponFee: Int? = null,

        @SerializedName("couponCopy")
        val couponCopy: String? = null,

        /**
         * 拼友立减
         */
        @SerializedName("discountFee")
        val discountFee: Int? = null,

        /**
         * 预估拼友费用
         */
        @SerializedName("totalFee")
        val totalFee: Int? = null,

        /**
         * 拼友后费用
         */
        @SerializedName("joinFee")
        val joinFee: Int? = null,

        /**
         * 拼友节省费用
         */
        @SerializedName("joinSaveFee")
        val joinSaveFee: Int? = null,

        /**
         * 感谢拼友费用
         */
        @SerializedName("thanksFee")
        val thanksFee: Int? = null,

        @SerializedName("actualFee")
        val actualFee: Int? = null,

        @SerializedName("discountRadio")

        val discountRadio: Int? = null
) {

    companion object {

        fun parsePriceResponse(jsonString: String?): ApiResponse<CarPoolPriceBean>? {
            if (TextUtils.isEmpty(jsonString)) {
                return null
            }
            var ret: ApiResponse<CarPoolPriceBean>? = null
            try {
                val gson = Gson()

                // A new Gson is built on every call, and the token supplies the full generic type
                // ApiResponse<CarPoolPriceBean>.
                ret = gson.fromJson<ApiResponse<CarPoolPriceBean>>(jsonString, PriceResponseTypeToken().type)

            } catch (e: Exception) {
                // Debug-level logging only: the exception never reaches the caller.
                Timber.d(e)
            }
            return ret
        }

        /**
         * This token is public, unlike the private tokens in the other response classes, so
         * outside code can reuse its type.
         */
        class PriceResponseTypeToken : TypeToken<ApiResponse<CarPoolPriceBean>>()
    }
}
