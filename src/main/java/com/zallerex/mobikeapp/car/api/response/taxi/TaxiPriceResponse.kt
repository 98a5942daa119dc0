/*
 * Carries the price, coupon and discount copy strings for a ride-hailing quote. Its companion
 * parse decodes an ApiResponse envelope with Gson and returns only its data.
 */
package com.zallerex.mobikeapp.car.api.response.taxi

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zallerex.mobikeapp.net.base.ApiResponse

/**
 * 网约车价格内容（价格、优惠券、折扣等文案）
 */
data class TaxiPriceResponse(@SerializedName("priceCopy") var priceCopy: String?,
                             @SerializedName("couponCopy") var couponCopy: String?,
                             @SerializedName("discountCopy") var discountCopy: String?) {

    companion object {

        fun parse(text: String?): TaxiPriceResponse? {
            try {
                val gson = Gson()
                // There is no empty check here, so null text makes the !! throw, and the catch
                // below turns that into a null result.
                val priceResult: ApiResponse<TaxiPriceResponse>? = gson.fromJson(text!!, TaxiPriceResponseType().type)
                return priceResult?.data
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        class TaxiPriceResponseType : TypeToken<ApiResponse<TaxiPriceResponse>>() {
        }
    }
}
