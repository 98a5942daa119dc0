package com.zallerex.mobikeapp.car.api.response

import com.google.gson.annotations.SerializedName

/**
 * 行程明细账单信息
 */
data class TripDetailFeeInfo(
        /**
         * 优惠金额
         */
        @SerializedName("discountMoney")
        val discountMoney: Int? = null,

        /**
         * 实际支付
         */
        @SerializedName("actualPayMoney")
        val actualPayMoney: Int? = null,

        /**
         * 实际起动时间
         */
        @SerializedName("actualTime")
        val actualTime: Long? = null,

        /**
         * 实际里程
         */
        @SerializedName("actualDistance")
        val actualDistance: Int? = null,

        /**
         * 总计金额
         */
        @SerializedName("totalMoney")
        val totalMoney: Int? = null,

        /**
         *  未支付金额
         */
        @SerializedName("unPayMoney")
        val unPayMoney: Int? = null,


        /**
         * 退款金额
         */
        @SerializedName("refundMoney")
        val refundMoney: Int? = null,


        /**
         * 优惠券抵扣金额
         */
        @SerializedName("couponSettleAmount")
        val couponSettleAmount: Int? = null,


        /**
         * 加盟月卡超公里费用
         */
        @SerializedName("joinFee")
        val joinFee: Int? = null,

        /**
         * 加盟月卡省钱
         */
        @SerializedName("joinSaveFee")
        val joinSaveFee: Int? = null,

        /**
         * 加盟月卡谢谢费用
         */
        @SerializedName("thanksFee")
        val thanksFee: Int? = null
)
