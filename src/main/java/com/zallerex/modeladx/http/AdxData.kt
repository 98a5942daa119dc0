/*
 * Models an ad payload of AdxInfo entries and three integer codes, converted to and from JSON with
 * Jackson's streaming API. parse fills local defaults field by field and builds the instance at
 * the closing brace; serializeFields writes the same four fields back, with infos going through
 * AdxInfo's array adapter both ways.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class AdxData(
    @JvmField val infos: List<AdxInfo>,
    @JvmField val type: Int,
    @JvmField val businessId: Int,
    @JvmField val spotId: Int
) : Serializable {
    companion object : f<AdxData>() {
        private val empty = AdxData(emptyList(), 0, 0, 0)

        override fun getEmpty(): AdxData = empty

        override fun parse(jp: JsonParser): AdxData {
            // Expects the parser to sit on the value's first token; for an array or scalar,
            // skipChildren passes over it and the shared empty instance is returned.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var infos = emptyList<AdxInfo>()
            var type = 0
            var businessId = 0
            var spotId = 0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "infos" -> infos = AdxInfo.arrayAdapter().parse(jp)
                    "type" -> type = jp.valueAsInt
                    "businessId" -> businessId = jp.valueAsInt
                    "spotId" -> spotId = jp.valueAsInt
                    else -> e.a(fieldName, this)
                }
                // For an unhandled nested object or array this jumps to its end, so the loop
                // resumes at the next field name; scalar values are left as they are.
                jp.skipChildren()
            }
            return AdxData(infos, type, businessId, spotId)
        }

        override fun serializeFields(t: AdxData, jg: JsonGenerator) {
            jg.writeFieldName("infos")
            AdxInfo.arrayAdapter().serialize(t.infos, jg, true)
            jg.writeNumberField("type", t.type)
            jg.writeNumberField("businessId", t.businessId)
            jg.writeNumberField("spotId", t.spotId)
        }
    }
}
