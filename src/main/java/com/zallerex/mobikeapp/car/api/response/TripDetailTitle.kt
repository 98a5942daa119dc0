/*
 * Holds title strings for a trip detail, one nullable String per trip state, filled by Gson from
 * the JSON keys named in each @SerializedName.
 */
package com.zallerex.mobikeapp.car.api.response

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin gives the class a no-argument constructor, so any
 * key missing from the JSON leaves its field null.
 */
data class TripDetailTitle(
        /**
         * 迟到已就绪
         */
        @SerializedName("readyLate")
        val readyLate: String? = null,

        /**
         * 已就绪
         */
        @SerializedName("ready")
        val ready: String? = null,

        /**
         * 行程已经开始
         */
        @SerializedName("start")
        val start: String? = null,


        /**
         * 行程已创建
         */
        @SerializedName("create")
        val create: String? = null,

        /**
         * 订单已受理
         */
        @SerializedName("received")
        val received: String? = null,


        /**
         * 等待就绪
         */
        @SerializedName("readyWait")
        val readyWait: String? = null,


        /**
         * 车正在出发
         */
        @SerializedName("setoff")
        val setoff: String? = null,


        /**
         * 订单已取消
         */
        @SerializedName("cancel")
        val cancel: String? = null
)
