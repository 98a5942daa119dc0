/*
 * Holds the outcome of a geofence check as nine numbers, four Ints, two Longs and three Doubles,
 * read from and written to one flat JSON object. parse starts every field at zero, overwrites
 * those whose keys appear, and builds the result when it reaches the closing brace.
 * serializeFields writes all nine back as number fields under the same keys. Because a missing key
 * and an explicit zero both give 0, a caller cannot tell them apart.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class CheckGeoFenceResult(@JvmField val geofenceMark: Int, @JvmField val discountType: Int, @JvmField val outBanTimes: Int, @JvmField val outBanMoney: Int, @JvmField val mplId: Long, @JvmField val banId: Long, @JvmField val applyX: Double, @JvmField val applyY: Double, @JvmField val nearestMPLDistance: Double) : Serializable {

    companion object : f<CheckGeoFenceResult>() {
        override fun getEmpty() = empty

        /**
         * empty equals the result of parsing {}, and it is also returned for non-object input.
         */
        @JvmField val empty: CheckGeoFenceResult = CheckGeoFenceResult(0, 0, 0, 0, 0L, 0L, 0.0, 0.0, 0.0)

        override fun parse(jp: JsonParser): CheckGeoFenceResult {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var geofenceMark: Int = 0
            var discountType: Int = 0
            var outBanTimes: Int = 0
            var outBanMoney: Int = 0
            var mplId: Long = 0L
            var banId: Long = 0L
            var applyX: Double = 0.0
            var applyY: Double = 0.0
            var nearestMPLDistance: Double = 0.0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val current = jp.currentName
                jp.nextToken()
                // Each value is converted, not checked. A number string such as "12" becomes 12,
                // null becomes 0, and 2.9 read through valueAsInt gives 2. So {"mplId": 5,
                // "applyX": "1.5"} yields mplId 5L and applyX 1.5, with every other field 0.
                when (current) {
                    "geofenceMark" -> geofenceMark = jp.valueAsInt
                    "discountType" -> discountType = jp.valueAsInt
                    "outBanTimes" -> outBanTimes = jp.valueAsInt
                    "outBanMoney" -> outBanMoney = jp.valueAsInt
                    "mplId" -> mplId = jp.valueAsLong
                    "banId" -> banId = jp.valueAsLong
                    "applyX" -> applyX = jp.valueAsDouble
                    "applyY" -> applyY = jp.valueAsDouble
                    "nearestMPLDistance" -> nearestMPLDistance =  jp.valueAsDouble
                    else -> e.a.a(current, this)
                }
                // Skips the contents of an unknown key's object or array so that the next
                // nextToken lands on a field name. For scalar values it does nothing.
                jp.skipChildren()
            }
            return CheckGeoFenceResult(geofenceMark = geofenceMark, discountType = discountType, outBanTimes = outBanTimes, outBanMoney = outBanMoney, mplId = mplId, banId = banId, applyX = applyX, applyY = applyY, nearestMPLDistance = nearestMPLDistance)
        }

        override fun serializeFields(t: CheckGeoFenceResult, jg: JsonGenerator) {
            jg.writeNumberField("geofenceMark", t.geofenceMark)
            jg.writeNumberField("discountType", t.discountType)
            jg.writeNumberField("outBanTimes", t.outBanTimes)
            jg.writeNumberField("outBanMoney", t.outBanMoney)
            jg.writeNumberField("mplId", t.mplId)
            jg.writeNumberField("banId", t.banId)
            jg.writeNumberField("applyX", t.applyX)
            jg.writeNumberField("applyY", t.applyY)
            jg.writeNumberField("nearestMPLDistance", t.nearestMPLDistance)
        }

    }

}
