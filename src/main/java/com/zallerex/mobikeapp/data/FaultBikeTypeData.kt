/*
 * Holds a single bike type number, read from and written to a JSON object under the key "type".
 * parse returns empty, with a type of 0, when the current token is not START_OBJECT, and it also
 * yields 0 when the key is absent.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class FaultBikeTypeData(val bikeType:Int): Serializable {
    companion object : f<FaultBikeTypeData>() {
        override fun getEmpty() = empty
        @JvmField val empty: FaultBikeTypeData = FaultBikeTypeData(0)

        override fun parse(jp: JsonParser): FaultBikeTypeData {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var bikeType = 0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "type" -> bikeType = jp.valueAsInt
                    // unknown field
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return FaultBikeTypeData(bikeType)
        }

        override fun serializeFields(t: FaultBikeTypeData, jg: JsonGenerator) {
            jg.writeNumberField("type", t.bikeType)
        }
    }
}
