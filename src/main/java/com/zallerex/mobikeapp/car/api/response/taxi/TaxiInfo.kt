package com.zallerex.mobikeapp.car.api.response.taxi

import com.google.gson.annotations.SerializedName

/**
 * 网约车信息
 */
data class TaxiInfo(
        //上车时强制付款
        @SerializedName("payForPickUp") val payForPickUp: Int? = 0,
        //上车时接驾费
        @SerializedName("dispatchFee") val dispatchFee: Int? = 0,
        //评价流程
        @SerializedName("feedback") val feedback: Int? = 0
)
