/*
 * Carries a user's fence penalty state and the id of the latest penalty order, and maps both to
 * and from JSON. Parsing starts from false and an empty id and overwrites them with whichever keys
 * it finds. intToBoolean reads and writes the userStatus value.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.IOException
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class FencePenaltyInfo(
    @JvmField val userStatus: Boolean,
    @JvmField val lastPenaltyOrderId: String
) : Serializable
{
    // Reads and writes FencePenaltyInfo as a JSON object; userStatus is an int on the wire
    companion object : f<FencePenaltyInfo>() {
        override fun getEmpty() = empty
        @JvmField val empty: FencePenaltyInfo = FencePenaltyInfo(false, "")

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): FencePenaltyInfo {
            // Non-object input returns empty, that is false with an empty order id.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var userStatus = false
            // getValueAsString("") below keeps this empty when the JSON value is null or a nested
            // object or array.
            var lastPenaltyOrderId = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "lastPenaltyOrderId" -> lastPenaltyOrderId = jp.getValueAsString("")
                    "userStatus" -> userStatus = intToBoolean.parse(jp)
                    else -> e.a.a(fieldName, FencePenaltyInfo)
                }
                // Skips any nested value left under an unrecognized key so the next pass reads a
                // field name.
                jp.skipChildren()
            }
            return FencePenaltyInfo(userStatus, lastPenaltyOrderId)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: FencePenaltyInfo, jg: JsonGenerator) {
            // Field entries only, userStatus first; nothing in this method opens or closes the
            // enclosing object.
            jg.writeFieldName("userStatus")
            intToBoolean.serialize(t.userStatus, jg, true)
            jg.writeStringField("lastPenaltyOrderId", t.lastPenaltyOrderId)
        }
    }
}
