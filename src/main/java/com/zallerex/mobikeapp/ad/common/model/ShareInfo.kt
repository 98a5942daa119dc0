/*
 * Carries the share icon, the title and the two share texts read from JSON, all as immutable
 * nullable properties. equals, hashCode and toString are written by hand over all four values.
 */
package com.zallerex.mobikeapp.ad.common.model

import com.google.gson.annotations.SerializedName

class ShareInfo(
        @field:SerializedName("shareIcon")
        val shareIcon: String? = null,

        @field:SerializedName("shareTitle")
        val shareTitle: String? = null,

        @field:SerializedName("share2ChatContent")
        val share2ChatContent: String? = null,

        @field:SerializedName("share2MomentsContent")
        val share2MomentsContent: String? = null) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShareInfo) return false

        if (shareIcon != other.shareIcon) return false
        if (shareTitle != other.shareTitle) return false
        if (share2ChatContent != other.share2ChatContent) return false
        if (share2MomentsContent != other.share2MomentsContent) return false

        return true
    }

    /**
     * Starts from shareIcon's hash and folds in the rest with a factor of 31, counting null as 0.
     * An instance with all four values null hashes to 0, which matches equals.
     */
    override fun hashCode(): Int {
        var result = shareIcon?.hashCode() ?: 0
        result = 31 * result + (shareTitle?.hashCode() ?: 0)
        result = 31 * result + (share2ChatContent?.hashCode() ?: 0)
        result = 31 * result + (share2MomentsContent?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ShareInfo(shareIcon=$shareIcon, shareTitle=$shareTitle, shareChatContent=$share2ChatContent, shareMomentsContent=$share2MomentsContent)"
    }
}
