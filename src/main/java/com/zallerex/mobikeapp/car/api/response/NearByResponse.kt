/*
 * Decodes a response string into nearby drivers through Gson, using NearByResponseTypeToken to
 * keep the generic ApiResponse type.
 */
package com.zallerex.mobikeapp.car.api.response

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.zallerex.mobikeapp.net.base.ApiResponse

/**
 * 匹配车接口返回
 */
data class NearByResponse(
    @SerializedName("driverList")
    val driverList:List<NearByBean>?
) {
    companion object {
        fun parseDriverList(responseStr:String?): List<NearByBean> {
            if (responseStr == null) return emptyList()
            var result:ApiResponse<NearByResponse>? = null
            try {
                result = Gson().fromJson(responseStr,NearByResponseTypeToken().type)
            }catch (e:Exception) {
                e.printStackTrace()
            }
            // A null string, a parse failure, missing data or a missing list each give an empty
            // list, never null.
            return result?.data?.driverList ?: emptyList()
        }
    }
}
