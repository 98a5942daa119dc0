/*
 * Holds booking and thanks-fee settings that Gson reads from the "config" object of the car index
 * reply. Every constructor parameter has a default, so Kotlin also emits a no-argument
 * constructor. Gson can use that constructor, so keys missing from the JSON keep values such as
 * bookTimeScale 15 and thanksFeeMax 10000. Equality and hashing take in all nine fields in one
 * fixed order.
 */
package com.zallerex.mobikeapp.carpool.index.model

import com.google.gson.annotations.SerializedName

class CarIndexConfig(


        @SerializedName("bookTimeRange")
        val bookTimeRange: Int = 1,

        @SerializedName("bookTimeScale")
        val bookTimeScale: Int = 15,


        @SerializedName("thanksFeeMax")
        val thanksFeeMax: Int? = 10000,

        @SerializedName("thanksFeeStep")
        val thanksFeeStep: String? = null,

        @SerializedName("narration")
        val narration: String? = null,

        @SerializedName("ruleCopy")
        val ruleCopy: String? = null,

        @SerializedName("ruleUrl")
        val ruleUrl: String? = null,

        @SerializedName("tags")
        val tags: List<String>? = null,

        @SerializedName("thanksFees")
        val thanksFees: List<Int>? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CarIndexConfig) return false

        if (bookTimeRange != other.bookTimeRange) return false
        if (bookTimeScale != other.bookTimeScale) return false
        if (thanksFeeMax != other.thanksFeeMax) return false
        if (thanksFeeStep != other.thanksFeeStep) return false
        if (narration != other.narration) return false
        if (ruleCopy != other.ruleCopy) return false
        if (ruleUrl != other.ruleUrl) return false
        // Lists compare element by element in order, so the same tags in a different order make
        // two configs unequal.
        if (tags != other.tags) return false
        if (thanksFees != other.thanksFees) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the two Int fields directly, then folds in each later field with a factor of
        // 31, and a null adds 0. With the defaults, 1 becomes 31*1+15=46, then 31*46+10000=11426,
        // before the remaining fields are folded in and the Int wraps on overflow.
        var result = bookTimeRange
        result = 31 * result + bookTimeScale
        result = 31 * result + (thanksFeeMax?.hashCode() ?: 0)
        result = 31 * result + (thanksFeeStep?.hashCode() ?: 0)
        result = 31 * result + (narration?.hashCode() ?: 0)
        result = 31 * result + (ruleCopy?.hashCode() ?: 0)
        result = 31 * result + (ruleUrl?.hashCode() ?: 0)
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (thanksFees?.hashCode() ?: 0)
        return result
    }


    override fun toString(): String {
        return "Config(bookTimeRange=$bookTimeRange, bookTimeScale=$bookTimeScale, thanksFeeMax=$thanksFeeMax, thanksFeeStep=$thanksFeeStep, narration=$narration, ruleCopy=$ruleCopy, ruleUrl=$ruleUrl, tags=$tags, thanksFees=$thanksFees)"
    }
}
