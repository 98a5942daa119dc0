/*
 * Holds the outcome of a ride and maps it to and from a JSON object. The fields are the order,
 * user and bike ids, an end time, a cost-page flag and time, a short-ride value and nested e-bike
 * discount data. Most JSON keys match the properties, but shouldShow travels as "showCostPage" and
 * eBikeDiscountInfo as "object". showCostPageTime passes through minutesToSeconds in both
 * directions, and the nested data through EBikeDiscountInfo's companion.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class RideResultInfo(
    @JvmField val orderId: String,
    @JvmField val endTime: Long,
    @JvmField val showCostPageTime: Long,
    @JvmField val shouldShow: Boolean,
    @JvmField val shortRiding: Int,
    @JvmField val userId: String,
    @JvmField val bikeId: String,
    @JvmField val eBikeDiscountInfo: EBikeDiscountInfo
) : Serializable {
    companion object : f<RideResultInfo>() {
        override fun getEmpty() = empty

        @JvmField val empty: RideResultInfo = RideResultInfo("", 0, 0, false, 0, "", "", EBikeDiscountInfo.empty)

        override fun parse(jp: JsonParser): RideResultInfo {
            // Anything but an object is skipped whole and yields the shared empty instance.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var orderId = ""
            var endTime: Long = 0
            var showCostPageTime: Long = 0
            var shouldShow: Boolean = false
            var shortRiding: Int = 0
            var userId: String =  ""
            var bikeId: String = ""
            var eBikeDiscountInfo: EBikeDiscountInfo = EBikeDiscountInfo.empty

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                when (fieldName) {
                    "orderId" -> orderId = jp.getValueAsString("")
                    "endTime" -> endTime = jp.valueAsLong
                    "showCostPageTime" -> showCostPageTime = minutesToSeconds.parse(jp)
                    "showCostPage" -> shouldShow = jp.valueAsBoolean
                    "shortRiding" -> shortRiding = jp.valueAsInt
                    "userId" -> userId = jp.getValueAsString("")
                    "bikeId" -> bikeId = jp.getValueAsString("")
                    "object" -> eBikeDiscountInfo = EBikeDiscountInfo.parse(jp)
                    else -> e.a(fieldName, RideResultInfo)
                }

                jp.skipChildren()
            }

            return  RideResultInfo(
                orderId = orderId,
                endTime = endTime,
                showCostPageTime = showCostPageTime,
                shouldShow = shouldShow,
                shortRiding = shortRiding,
                userId = userId,
                bikeId = bikeId,
                eBikeDiscountInfo = eBikeDiscountInfo
            )
        }

        override fun serializeFields(t: RideResultInfo, jg: JsonGenerator) {
            jg.writeStringField("orderId", t.orderId)
            jg.writeNumberField("endTime", t.endTime)
            jg.writeFieldName("showCostPageTime")
            minutesToSeconds.serialize(t.showCostPageTime, jg, true)
            // Written under the key that parse reads for shouldShow, so the value parses back.
            jg.writeBooleanField("showCostPage", t.shouldShow)
            jg.writeNumberField("shortRiding", t.shortRiding)
            jg.writeStringField("userId", t.userId)
            jg.writeStringField("bikeId", t.bikeId)
            jg.writeFieldName("object")
            EBikeDiscountInfo.serialize(t.eBikeDiscountInfo, jg, true)

        }
    }

    /**
     * Declared in the body, so it is not parsed or serialized and takes no part in equals,
     * hashCode, toString or copy. Every parsed or copied instance starts at "http".
     */
    @JvmField
    var refreshType: String = "http"
}
