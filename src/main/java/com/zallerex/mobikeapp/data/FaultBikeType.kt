/*
 * Pairs a numeric bike type with a list of fault icons and converts it to and from a JSON object.
 * parse reads "bikeType" as an int and reads the "icons" array through FaultIcon's array adapter,
 * so a missing key leaves zero or an empty list. serializeFields writes the same two keys in that
 * order.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class FaultBikeType(
    val bikeType: Int,
    val faultIcons: List<FaultIcon>
) : Serializable {
    companion object : f<FaultBikeType>() {
        override fun getEmpty() = empty
        @JvmField val empty: FaultBikeType = FaultBikeType(0, emptyList())

        override fun parse(jp: JsonParser): FaultBikeType {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var bikeType = 0
            var faultIcons: List<FaultIcon> = emptyList()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "bikeType" -> bikeType = jp.valueAsInt
                    "icons" -> faultIcons = FaultIcon.arrayAdapter().parse(jp)
                    // unknown field
                    else -> e.a(fieldName, this)
                }
                // This skips any array or object value left unread, so the next token read is a
                // key or END_OBJECT.
                jp.skipChildren()
            }
            return FaultBikeType(bikeType, faultIcons)
        }

        override fun serializeFields(t: FaultBikeType, jg: JsonGenerator) {
            jg.writeNumberField("bikeType", t.bikeType)
            jg.writeFieldName("icons")
            FaultIcon.arrayAdapter().serialize(t.faultIcons, jg, true)
        }
    }
}
