/*
 * Holds one advertising entry read by Gson from JSON keys of the same names: an image, a redirect
 * target, and the bubble's icon, text, colours and display time. Outside code can only read the
 * properties because the setters are private, while Gson writes the backing fields directly by
 * reflection. equals, hashCode and toString cover all eleven properties.
 */
package com.zallerex.mobikeapp.ad.common.model

import com.google.gson.annotations.SerializedName

/**
 * Gson builds instances through the no-argument constructor, so any key missing from the JSON
 * leaves 0 for an Int property and null for a String one.
 */
class AdsBean {
    @SerializedName("type")
    var type: Int = 0
        private set
    @SerializedName("marketingId")
    var marketingId: String? = null
        private set

    @SerializedName("backImg")
    var backImg: String? = null
        private set

    @SerializedName("redirectUrl")
    var redirectUrl: String? = null
        private set

    @SerializedName("showStyle")
    var showStyle: Int = 0
        private set

    @SerializedName("bubbleIcon")
    var bubbleIcon: String? = null
        private set

    @SerializedName("bubbleStartColor")
    var bubbleStartColor: String? = null//气泡开始颜色
        private set

    @SerializedName("bubbleTimeOutSeconds")
    var bubbleTimeOutSeconds: Int = 0  // 气泡展示时间
        private set

    @SerializedName("bubbleWord")
    var bubbleWord: String? = null
        private set

    @SerializedName("bubbleWordColor")
    var bubbleWordColor: String? = null
        private set

    @SerializedName("bubbleEndColor")
    var bubbleEndColor: String? = null//气泡结束颜色
        private set

    /**
     * Two instances are equal only when all eleven properties match. Strings compare by content
     * through ==, and two nulls count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdsBean) return false

        if (type != other.type) return false
        if (marketingId != other.marketingId) return false
        if (backImg != other.backImg) return false
        if (redirectUrl != other.redirectUrl) return false
        if (showStyle != other.showStyle) return false
        if (bubbleIcon != other.bubbleIcon) return false
        if (bubbleStartColor != other.bubbleStartColor) return false
        if (bubbleTimeOutSeconds != other.bubbleTimeOutSeconds) return false
        if (bubbleWord != other.bubbleWord) return false
        if (bubbleWordColor != other.bubbleWordColor) return false
        if (bubbleEndColor != other.bubbleEndColor) return false

        return true
    }

    /**
     * Folds the properties in the same order as equals, multiplying by 31 at each step and adding
     * 0 for a null String, so equal beans hash equal. For example, type 1 with every other
     * property null or 0 gives 1, then 31, then 961, and so on. Int arithmetic wraps on overflow
     * instead of failing.
     */
    override fun hashCode(): Int {
        var result = type
        result = 31 * result + (marketingId?.hashCode() ?: 0)
        result = 31 * result + (backImg?.hashCode() ?: 0)
        result = 31 * result + (redirectUrl?.hashCode() ?: 0)
        result = 31 * result + showStyle
        result = 31 * result + (bubbleIcon?.hashCode() ?: 0)
        result = 31 * result + (bubbleStartColor?.hashCode() ?: 0)
        result = 31 * result + bubbleTimeOutSeconds
        result = 31 * result + (bubbleWord?.hashCode() ?: 0)
        result = 31 * result + (bubbleWordColor?.hashCode() ?: 0)
        result = 31 * result + (bubbleEndColor?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Some labels differ from the property names (imageUrl for backImg, style for showStyle,
        // bubbleTimeOut for bubbleTimeOutSeconds), so search logs by these labels.
        return "AdsBean(type=$type, marketingId=$marketingId, imageUrl=$backImg, redirectUrl=$redirectUrl, style=$showStyle, bubbleIcon=$bubbleIcon, bubbleStartColor=$bubbleStartColor, bubbleTimeOut=$bubbleTimeOutSeconds, bubbleWord=$bubbleWord, bubbleWordColor=$bubbleWordColor, bubbleEndColor=$bubbleEndColor)"
    }


}
