package com.zallerex.mobikeapp.car.api.response

import com.google.gson.annotations.SerializedName

/**
 * 预估询价条目.
 */
data class TripPriceBean(

        /**
         * 预计行驶时长（秒）.
         */
        @SerializedName("duration")
        val duration: Long? = null,

        /**
         * 供应商名称.
         */
        @SerializedName("supplierName")
        val supplierName: String? = null,

        /**
         * 供应商Id.
         */
        @SerializedName("supplierId")
        val supplierId: Int? = null,

        /**
         * 车型Id（经济型，舒适型，豪华型）.
         */
        @SerializedName("carType")
        val carType: Int? = null,

        /**
         * 原价（单位分）.
         */
        @SerializedName("originalPrice")
        val originalPrice: Int? = null,

        /**
         * 预计行程里程（米）.
         */
        @SerializedName("distance")
        val distance: Int? = null,

        /**
         * 指定优惠券后的价格（单位分）.
         */
        @SerializedName("currentPrice")
        val currentPrice: Int? = null,

        /**
         * 折扣率（注意：折扣率为负数、百分比格式。例如-2%，供客户端直接展示）.
         */
        @SerializedName("discountRatio")
        val discountRatio: String? = null,

        /**
         * 车型名称.
         */
        @SerializedName("carTypeName")
        val carTypeName: String? = null,

        /**
         * 订单取消规则页面.
         */
        @SerializedName("h5Url")
        val h5Url: String? = null,


        @SerializedName("narration")
        val narration:String? = null,


        /***
         * 三方协议
         */
        @SerializedName("protocolCopy")
        val protocolCopy:String?=null,
        @SerializedName("protocolH5Url")
        val protocolH5Url:String?=null,


        /**
         * 摩拜协议
         */
        @SerializedName("mbkProtocolCopy")
        val  mbkProtocolCopy:String?= null,

        @SerializedName("mbkProtocolH5Url")
        val  mbkProtocolH5Url:String?= null,

        //"couponCopy": "可用优惠券1张（取消订单不退优惠券）",
        @SerializedName("couponCopy")
        val couponCopy:String? = null,

        /**
         * "discountCopy": "当日加盟给到本服务的优惠"
         */
        @SerializedName("discountCopy")
        val discountCopy:String? = null


)
