package com.zallerex.mobikeapp.car.api.response.carpool

import com.google.gson.annotations.SerializedName

/**
 * 等待时间轴元素
 */
data class CarpoolWaitTimeInfo(
        /**
         * 如果一个时间点超过多久就展示text的毫秒数
         */
        @SerializedName("interval")
        val interval: Int? = null,
        /**
         * 取消订单按钮点击之后，在对话框中渐次显示的话
         */
        @SerializedName("text")
        val text: String? = null
)
