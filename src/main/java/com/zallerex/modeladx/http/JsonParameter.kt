/*
 * Holds the inputs for one ad request: device identifiers (plain and hashed), location, user
 * agent, IP address, connection type and ad size.
 */
package com.zallerex.modeladx.http

import java.io.Serializable

/**
 * Every property has a default except longitude, so each construction must pass it; latitude,
 * longitude, ipAddress and connectionType are nullable, and the ad width and height are kept as
 * Strings rather than numbers.
 */
data class JsonParameter(
        val isRequestDSP: Boolean = false,

        /**
         *  必备属性  androidId
         */
        val androidId: String = "",

        /**
         *  必备属性  纬度
         */
        val latitude: Double?=0.0,


        /**
         * 必备属性  经度
         */
        val longitude: Double?,

        /**
         * User Agent
         */
        val userAgent: String = "",

        /**
         *  非必须项
         */
        val shaAndroidId: String = "",

        /**
         *  非必须项
         */
        val md5AndroidId: String = "",

        /**
         * imei
         */
        val sha1_imei: String = "",

        /**
         * imei md5
         */
        val md5_imei: String = "",

        /**
         *  非必须项
         */
        val ipAddress: String? = "",

        /**
         *  必备属性   网络类型
         */
        val connectionType: Int?=0,


        /**
         * 宽
         */
        val adWidth: String = "",

        /**
         * 高
         */
        val adHeight: String = ""
): Serializable
