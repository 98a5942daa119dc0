/*
 * Decodes a create-order response string with Gson into ApiResponse<OrderCreateResponse>, using
 * OrderCreateResponseTypeToken for the generic type. The companion also defines numeric
 * result-code constants. elapsedMillis passes the server's current time and the order creation
 * time to ApiResponse.remainingWait.
 */
package com.zallerex.mobikeapp.car.api.response

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.zallerex.mobikeapp.net.base.ApiResponse

/**
 * 创建订单接口返回
 */
data class OrderCreateResponse(

    @SerializedName("orderId")
    val orderId:String? = null,

    @SerializedName("orderCreateTime")
    val orderCreateTime:Long? = null,

    @SerializedName("currentTime")
    val currentTime:Long? = null,

    @SerializedName("waitConfigTime")
    val waitConfigTime:Int? = null
) {

    /**
     * A missing timestamp is passed as 0L, so currentTime 5000 with no orderCreateTime calls
     * remainingWait(5000, 0).
     */
    val elapsedMillis get() = ApiResponse.remainingWait((currentTime ?: 0L),(orderCreateTime ?: 0L))

    companion object {
        const val CODE_200005 = 200005
        const val CODE_200006 = 200006
        const val CODE_200007 = 200007
        const val CODE_200008 = 200008
        const val CODE_200009 = 200009
        const val CODE_200010 = 200010
        const val CODE_200011 = 200011
        const val CODE_200012 = 200012
        const val CODE_200013 = 200013
        const val CODE_200002 = 200002
        const val CODE_200017 = 200017
        const val CODE_200014 = 200014
        const val CODE_200023 = 200023
        const val CODE_211536 = 211536
        const val CODE_710001 = 710001
        const val CODE_710002 = 710002
        const val CODE_MINUS_1 = -1

        // Returns null for null input or when Gson throws, after printing the stack trace.
        fun parseOrderCreateResponse(result:String?):ApiResponse<OrderCreateResponse>? {
            if (result == null) return null
            var response:ApiResponse<OrderCreateResponse>? = null
            try {
                response = Gson().fromJson(result,OrderCreateResponseTypeToken().type)
            }catch (e:Exception){
                e.printStackTrace()
            }
            return response
        }
    }
}
