/*
 * Models the end-of-ride record of an e-scooter order and converts it between a flat JSON object
 * and this data class by hand. The companion's parse walks the object key by key, starting every
 * property from a default so absent keys leave zero or empty text. serializeFields writes the same
 * six keys back in constructor order.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class EScooterEndInfo(
    val orderId: String,
    val startTime: Long,
    val endTime: Long,
    val showOrderPage: Int,
    val bikeId: String,
    val bikeType: Int
): Serializable {

    companion object : f<EScooterEndInfo>() {
        override fun getEmpty() = empty
        @JvmField val empty: EScooterEndInfo = EScooterEndInfo("", 0L,0L, 0, "", 0)

        /**
         * The caller must already have moved the parser onto the value itself, because parse
         * checks currentToken before it ever calls nextToken.
         */
        override fun parse(jp: JsonParser): EScooterEndInfo {
            if(jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var orderId = ""
            var startTime = 0L
            var endTime = 0L
            var showOrderPage = 0
            var bikeId = ""
            var bikeType = 0
            // Each pass reads a key and steps onto its value. The skipChildren that follows does
            // nothing for a scalar, but skips an unknown nested object or array whole, so the next
            // nextToken lands on the following key.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "orderId" -> orderId = jp.getValueAsString("")
                    "startTime" -> startTime = jp.valueAsLong
                    "endTime" -> endTime = jp.valueAsLong
                    "showOrderPage" -> showOrderPage = jp.valueAsInt
                    "bikeId" -> bikeId = jp.getValueAsString("")
                    "bikeType" -> bikeType = jp.valueAsInt
                    // report a field this parser does not know
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }

            return EScooterEndInfo(orderId, startTime, endTime, showOrderPage, bikeId, bikeType)
        }

        override fun serializeFields(t: EScooterEndInfo, jg: JsonGenerator) {
            jg.writeStringField("orderId", t.orderId)
            jg.writeNumberField("startTime", t.startTime)
            jg.writeNumberField("endTime", t.endTime)
            jg.writeNumberField("showOrderPage", t.showOrderPage)
            jg.writeStringField("bikeId", t.bikeId)
            jg.writeNumberField("bikeType", t.bikeType)
        }

    }

}
