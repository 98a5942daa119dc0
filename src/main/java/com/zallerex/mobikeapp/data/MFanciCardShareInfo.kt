/*
 * Holds the ride and send counters and four display messages of a share-info record, and converts
 * it to and from JSON with Jackson's streaming parser and generator. The companion's parse reads
 * one JSON object in a single pass into locals seeded with the same defaults as empty, then builds
 * the instance at the closing brace. serializeFields writes the same nine keys back in declaration
 * order. parse expects the parser to already sit on the value's first token.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MFanciCardShareInfo(
    @JvmField val rideCount: Int,
    @JvmField val sendCount: Int,
    @JvmField val rideCountDone: Int,
    @JvmField val sendCountDone: Int,
    @JvmField val expireMessage: String,
    @JvmField val rideCountMessage: String,
    @JvmField val rideCardGiftMessage: String,
    @JvmField val rideCardTipMessage: String,
    @JvmField val isFreeRide: Int
) : Serializable {
    companion object : f<MFanciCardShareInfo>() {
        override fun getEmpty() = empty
        /**
         * Shared default, with all counts zero and all messages empty. It is returned for
         * non-object input, so an absent object and an object with no known keys give equal
         * results.
         */
        @JvmField val empty = MFanciCardShareInfo(0, 0, 0, 0, "", "", "", "", 0)

        override fun parse(jp: JsonParser): MFanciCardShareInfo {
            var rideCount: Int = 0
            var sendCount: Int = 0
            var rideCountDone: Int = 0
            var sendCountDone: Int = 0
            var expireMessage: String = ""
            var rideCountMessage: String = ""
            var rideCardGiftMessage: String = ""
            var rideCardTipMessage: String = ""
            var isFreeRide: Int = 0

            // A JSON null, scalar or array here yields empty. skipChildren moves past a whole
            // array so the caller's parser stays in step, and does nothing for a scalar.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            while ((jp.nextToken()) != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                // Keys may come in any order. A repeated key overwrites the earlier value, and a
                // key that never appears keeps its default. A JSON null string becomes "" through
                // getValueAsString's default argument.
                when (fieldName) {

                    "rideCount" -> rideCount = jp.valueAsInt
                    "sendCount" -> sendCount = jp.valueAsInt
                    "rideCountDone" -> rideCountDone = jp.valueAsInt
                    "sendCountDone" -> sendCountDone = jp.valueAsInt
                    "expireMessage" -> expireMessage = jp.getValueAsString("")
                    "rideCountMessage" -> rideCountMessage = jp.getValueAsString("")
                    "rideCardGiftMessage" -> rideCardGiftMessage = jp.getValueAsString("")
                    "rideCardTipMessage" -> rideCardTipMessage = jp.getValueAsString("")
                    "isFreeRide" -> isFreeRide = jp.valueAsInt
                    else -> e.a.a(fieldName, Companion)

                }

                // A scalar leaves nothing to skip. An object or array value, such as one under an
                // unknown key, is jumped over to its closing token, so the next nextToken lands on
                // a key or on END_OBJECT.
                jp.skipChildren()
            }

            return MFanciCardShareInfo(
                rideCount,
                sendCount,
                rideCountDone,
                sendCountDone,
                expireMessage,
                rideCountMessage,
                rideCardGiftMessage,
                rideCardTipMessage,
                isFreeRide
            )

        }

        override fun serializeFields(t: MFanciCardShareInfo, jg: JsonGenerator) {
            jg.writeNumberField("rideCount", t.rideCount)
            jg.writeNumberField("sendCount", t.sendCount)
            jg.writeNumberField("rideCountDone", t.rideCountDone)
            jg.writeNumberField("sendCountDone", t.sendCountDone)
            jg.writeStringField("expireMessage", t.expireMessage)
            jg.writeStringField("rideCountMessage", t.rideCountMessage)
            jg.writeStringField("rideCardGiftMessage", t.rideCardGiftMessage)
            jg.writeStringField("rideCardTipMessage", t.rideCardTipMessage)
            jg.writeNumberField("isFreeRide", t.isFreeRide)
        }
    }
}
