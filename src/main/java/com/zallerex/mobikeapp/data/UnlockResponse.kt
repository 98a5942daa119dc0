/*
 * Models a reply made of a bike type, a message, unlock details and a treasure prize, and converts
 * it to and from JSON with Jackson's streaming parser and generator. The companion's parse walks
 * one object field by field. It hands each nested value to that type's own parse, and any field
 * that never appears keeps its default. serializeFields writes the same fields back. A shared
 * empty instance is returned whenever the input is not an object.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class UnlockResponse(val bikeType: BikeType,
                          val message: String,
                          val data: UnlockInfo,
                          val treasurePrize: UnlockTreasurePrizeInfo
) : Serializable {

    companion object : f<UnlockResponse>() {

        /**
         * Built from each nested type's own empty value, so parsing an empty object {} produces a
         * value equal to this one, field for field.
         */
        private val emptyInfo = UnlockResponse(BikeType.CLASSIC,  "", UnlockInfo.empty, UnlockTreasurePrizeInfo.empty)

        override fun getEmpty(): UnlockResponse
                 = emptyInfo

        override fun parse(jp: JsonParser): UnlockResponse {
            // Anything other than an opening brace, such as JSON null or an array, is skipped
            // whole and yields the empty value without reading a single field.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var bikeType = BikeType.CLASSIC
            var message = ""
            var data = UnlockInfo.empty
            var treasurePrize = UnlockTreasurePrizeInfo.empty
            // Each pass reads one field name, steps onto its value and dispatches on the name; a
            // field missing from the input keeps the default set above.
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName

                jp.nextToken()

                // "object" and "data" both carry the unlock info
                when (fieldName) {
                    "object" -> data = UnlockInfo.parse(jp)
                    "data" -> data = UnlockInfo.parse(jp)
                    "prize" -> treasurePrize = UnlockTreasurePrizeInfo.parse(jp)
                    "biketype" -> bikeType = BikeType.parse(jp)
                    "message" -> message = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                // If a branch left the parser on an opening brace or bracket, this jumps to the
                // matching close, so the next nextToken lands on the following field name or on
                // the outer closing brace; after a nested parse that ended on its own closing
                // brace it does nothing.
                jp.skipChildren()
            }
            return UnlockResponse(bikeType, message, data, treasurePrize)
        }

        override fun serializeFields(t: UnlockResponse, jg: JsonGenerator) {
            jg.writeFieldName("biketype")
            BikeType.serialize(t.bikeType, jg, true)

            jg.writeStringField("message", t.message)

            // t.data is written under both keys; on reading back, whichever key comes later wins,
            // and both hold the same value.
            jg.writeFieldName("object")
            UnlockInfo.serialize(t.data, jg, true)

            jg.writeFieldName("data")
            UnlockInfo.serialize(t.data, jg, true)

            jg.writeFieldName("prize")
            UnlockTreasurePrizeInfo.serialize(t.treasurePrize, jg, true)

        }
    }

}
