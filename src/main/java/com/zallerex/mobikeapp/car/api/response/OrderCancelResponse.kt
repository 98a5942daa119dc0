/*
 * Decodes a cancel-order response string with Gson into ApiResponse<OrderCancelResponse>, with the
 * generic type supplied by OrderCancelResponseTypeToken.
 */
package com.zallerex.mobikeapp.car.api.response

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.zallerex.mobikeapp.net.base.ApiResponse

/**
 * 取消订单接口返回
 */
data class OrderCancelResponse(
       @SerializedName("orderId")
    val orderId:String? = null,

    @SerializedName("cancelFee")
    val cancelFee:Int? = null

) {
    companion object {
        fun  parseOrderCancelResponse(result:String?): ApiResponse<OrderCancelResponse>?{
            if (result == null) return null
            var response:ApiResponse<OrderCancelResponse>? = null
            try {
                response = Gson().fromJson(result,OrderCancelResponseTypeToken().type)
            }catch (e:Exception){
                e.printStackTrace()
            }
            // Returns null for null input or when Gson throws; the exception is only printed to
            // the stack trace.
            return response
        }
    }
}
