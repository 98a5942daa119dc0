package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.FieldHandler
import org.snailya.kotlinparsergenerator.ObjectParser
import java.io.Serializable

/**
 * Result of a finished ride. JSON key names differ for two fields: "showCostPage" fills shouldShow
 * and "object" fills eBikeDiscountInfo.
 */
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
    companion object : ObjectParser<RideResultInfo>() {

        /**
         * Nested discount info defaults to EBikeDiscountInfo.empty, so it is never null.
         */
        override val empty: RideResultInfo = RideResultInfo("", 0, 0, false, 0, "", "", EBikeDiscountInfo.empty)

        override fun parse(jp: JsonParser): RideResultInfo {
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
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

            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()

                when (fieldName) {
                    "orderId" -> orderId = jp.a("")
                    "endTime" -> endTime = jp.L()
                    "showCostPageTime" -> showCostPageTime = minutesToSeconds.parse(jp).toLong()
                    "showCostPage" -> shouldShow = jp.N()
                    "shortRiding" -> shortRiding = jp.K()
                    "userId" -> userId = jp.a("")
                    "bikeId" -> bikeId = jp.a("")
                    "object" -> eBikeDiscountInfo = EBikeDiscountInfo.parse(jp)
                    else -> FieldHandler.instance.handle(fieldName, RideResultInfo)
                }

                jp.j()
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
            jg.a("orderId", t.orderId)
            jg.a("endTime", t.endTime)
            jg.a("showCostPageTime")
            // Must pair with the minutesToSeconds parse above, or the value would not read back
            // the same.
            minutesToSeconds.serialize(t.showCostPageTime, jg, true)
            jg.a("showCostPage", t.shouldShow)
            jg.a("shortRiding", t.shortRiding)
            jg.a("userId", t.userId)
            jg.a("bikeId", t.bikeId)
            jg.a("object")
            EBikeDiscountInfo.serialize(t.eBikeDiscountInfo, jg, true)

        }
    }

    /**
     * Declared outside the constructor, so it is never parsed or serialized and is not part of
     * equals, hashCode or copy. Every parsed instance starts as "http".
     */
    @JvmField
    var refreshType: String = "http"
}
