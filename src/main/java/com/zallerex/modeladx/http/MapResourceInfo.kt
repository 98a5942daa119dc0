/*
 * Models one spot's resource record and converts it to and from JSON through its companion, using
 * Jackson's streaming parser and generator. parse walks the tokens of a single object, filling
 * locals that start at the empty defaults, and hands the nested infos list and recordInfo to
 * AdxInfo's array adapter and to AdxRecordInfo. serializeFields writes the same five keys back
 * under the same names.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MapResourceInfo(

        @JvmField val spotId: Int,

        @JvmField val businessId: Int,

        @JvmField val type: Int,

        @JvmField val infos: List<AdxInfo>,

        @JvmField val recordInfo: AdxRecordInfo
):Serializable {
    companion object : f<MapResourceInfo>() {
        /**
         * One shared instance is returned on every getEmpty call; it holds zeros, an empty list
         * and AdxRecordInfo's empty value, and all its properties are vals.
         */
        private val empty = MapResourceInfo(0, 0, 0, emptyList(), AdxRecordInfo.getEmpty())

        override fun getEmpty(): MapResourceInfo {
            return MapResourceInfo.empty
        }

        override fun parse(jp: JsonParser): MapResourceInfo {
            var spotId = 0
            var businessId = 0
            var type = 0
            var infos: List<AdxInfo> = emptyList()
            var recordInfo = AdxRecordInfo.getEmpty()

            // Precondition: the parser must already be positioned on the object's START_OBJECT.
            // For any other token, skipChildren passes over an array's contents, and the shared
            // empty instance is returned.
            if (jp.currentToken !== JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }

            // Each pass reads a field name, and the following nextToken moves onto its value. A
            // key that is missing keeps its default, and a repeated key overwrites the earlier
            // value.
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                var fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "spotId" -> spotId = jp.valueAsInt
                    "businessId" -> businessId = jp.valueAsInt
                    "type" -> type = jp.valueAsInt
                    "infos" -> infos = AdxInfo.arrayAdapter().parse(jp) as List<AdxInfo>
                    "recordInfo" -> recordInfo = AdxRecordInfo.parse(jp)
                    // unknown field
                    else -> e.a(fieldName, MapResourceInfo)
                }
                // Does nothing after a scalar or a nested parse that stopped on its END_OBJECT.
                // After an unhandled object or array value, it steps past that value's contents so
                // the loop resumes at the next field name.
                jp.skipChildren()
            }
            return MapResourceInfo(spotId, businessId, type, infos, recordInfo)
        }

        override fun serializeFields(t: MapResourceInfo, jg: JsonGenerator) {
            jg.writeNumberField("spotId", t.spotId)
            jg.writeNumberField("businessId", t.businessId)
            jg.writeNumberField("type", t.type)

            jg.writeFieldName("infos")
            // The true flag is passed through unchanged to the nested serializers, both here and
            // for recordInfo.
            AdxInfo.arrayAdapter().serialize(t.infos, jg, true)

            jg.writeFieldName("recordInfo")
            AdxRecordInfo.serialize(t.recordInfo, jg, true)
        }
    }
}
