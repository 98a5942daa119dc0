package com.zallerex.mobikeapp.car.api.response.carpool

import com.google.gson.annotations.SerializedName

/**
 * 拼车司机等待提醒
 */
data class CarPoolProposal(
        /**
         * 司机正在赶来，递增时间提示点
         */
        @SerializedName("driverWait")
        val driverWait: String? = null,
        /**
         * 取消拼车感谢语
         */
        @SerializedName("cancelThanks")
        val cancelThank: String? = null,
        /**
         * 取消拼车不致谢语
         */
        @SerializedName("cancelNoThanks")
        val cancelNoThanks: String? = null,
        /**
         * 取消时间轴
         */
        @SerializedName("cancel")
        val cancelList: List<CarpoolWaitTimeInfo>? = null,

        /**
         * 等待更多拼友时间轴
         */
        @SerializedName("wait")
        val waitList: List<CarpoolWaitTimeInfo>? = null
)
