/*
 * Moshi model for an award entry with a lastTime, nickName and img; each field falls back to 0 or
 * an empty string when absent.
 */
package com.zallerex.app.api.response

import com.squareup.moshi.Json

data class RedPacketAward(
        @Json(name = "lastTime") val lastTime: Long = 0,
        @Json(name = "nickName") val nickName: String = "",
        @Json(name = "img") val img: String = ""

)
