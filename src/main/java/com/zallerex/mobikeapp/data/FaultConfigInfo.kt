/*
 * Reads and writes the fault configuration object, a status number plus a list of FaultBikeType
 * entries, as JSON with a hand-written Jackson streaming parser and generator in the companion.
 * parse walks the object's fields and hands the "faultBikeGroup" array to
 * FaultBikeType.arrayAdapter(). serializeFields writes the same two field names back, so its
 * output can be parsed again.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class FaultConfigInfo(val status: Int, val FaultBikeTypes: List<FaultBikeType>) :
    Serializable {

    companion object : f<FaultConfigInfo>() {
        override fun getEmpty() = empty

        @JvmField val empty: FaultConfigInfo = FaultConfigInfo(0, emptyList())

        override fun parse(jp: JsonParser): FaultConfigInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var status = 0
            var faultBikeTypes: List<FaultBikeType> = emptyList()
            // Fields may come in any order. Absent ones keep status 0 or an empty list, and a
            // repeated key keeps its last value.
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "status" -> status = jp.intValue
                    "faultBikeGroup" -> faultBikeTypes = FaultBikeType.arrayAdapter().parse(jp)
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return FaultConfigInfo(status, faultBikeTypes)
        }

        override fun serializeFields(t: FaultConfigInfo, jg: JsonGenerator) {
            jg.writeNumberField("status", t.status)
            jg.writeFieldName("faultBikeGroup")

            FaultBikeType.arrayAdapter().serialize(t.FaultBikeTypes, jg, true)
        }

    }

}
