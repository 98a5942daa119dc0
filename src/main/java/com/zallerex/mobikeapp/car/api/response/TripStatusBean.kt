/*
 * Models the status of one trip order, whose status, payType and finish codes are listed in the
 * field comments, and parses a raw JSON reply inside an ApiResponse envelope into it through
 * parse.
 */
package com.zallerex.mobikeapp.car.api.response

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zallerex.mobikeapp.net.base.ApiResponse

/**
 * payType defaults to 0 rather than null, so a reply without that key yields 0 while any other
 * missing key yields null.
 */
data class TripStatusBean(
        /**
         * 行程ID.
         */
        @SerializedName("orderId")
        val orderId: String? = null,

        /**
         * 状态名称：未确认，等待服务方确认，服务方已确认，服务进行中，服务已完成，服务已取消（用户取消，第三方取消）.
         */
        @SerializedName("statusName")
        val statusName: String? = null,

        /**
         * 状态码：0未确认，1等待服务方确认 2服务方已确认 3服务进行中 4服务已完成 5服务已取消 6服务已改派（产品待定） .
         */
        @SerializedName("status")
        val status: Int? = null,

        /**
         * 支付类型：0未知，1微信支付，2支付宝支付，3摩拜钱包支付支付，4 摩拜红包支付.
         */
        @SerializedName("payType")
        val payType: Int? = 0,

        /**
         * 是否完成:1完成,0未完成 （该接口轮询，作为行程结束标识）.
         */
        @SerializedName("finish")
        val finish: Int? = null
) {
    companion object {
        /**
         * Returns null for null or blank input, for any parse exception, which is swallowed
         * without logging, and when the envelope carries no data.
         */
        fun parse(s: String?): TripStatusBean? {
            if (s.isNullOrBlank()) {
                return null
            }
            val result = try {
                val gson = Gson()
                gson.fromJson<ApiResponse<TripStatusBean>>(s, TripStatusTypeToken().type)
            } catch (e: Exception) {
                null
            }

            return result?.data
        }

        private class TripStatusTypeToken : TypeToken<ApiResponse<TripStatusBean>>()
    }
}
