/*
 * Holds one carousel ad for the carpool index, which Gson reads from "imageUrl" and "url". equals,
 * hashCode and toString depend on those two values alone.
 */
package com.zallerex.mobikeapp.carpool.index.model

import com.google.gson.annotations.SerializedName

/**
 * 轮播广告
 */
class CarPoolAdsBean(
    @SerializedName("imageUrl")
    val imageUrl: String? = null,
    @SerializedName("url")
    val url: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CarPoolAdsBean) return false

        if (imageUrl != other.imageUrl) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        // With both values null the hash is 0. With only url set, the hash equals url's own hash,
        // because 31*0 adds nothing.
        var result = imageUrl?.hashCode() ?: 0
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CarPoolAdsBean(imageUrl=$imageUrl, url=$url)"
    }
}
