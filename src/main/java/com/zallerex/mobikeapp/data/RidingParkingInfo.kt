/*
 * Holds parking information for a ride: two strings, contentType and content, plus three lists of
 * ParkingFenceInfo (campus, operation and expanded). Parsing accepts the keys in any order and
 * leaves any missing key at its default. Serializing always writes all five keys in declaration
 * order. For example, {"content":"x","campusFenceList":[]} parses to contentType "", content "x"
 * and three empty lists.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class RidingParkingInfo(
    val contentType: String,
    val content: String,
    val campusFenceList: List<ParkingFenceInfo>,
    val operationFenceList: List<ParkingFenceInfo>,
    val expandedFenceList: List<ParkingFenceInfo>
) : Serializable {
    companion object : f<RidingParkingInfo>() {
        override fun getEmpty() = empty
        override fun parse(jp: JsonParser): RidingParkingInfo {
            val token = jp.currentToken
            // Any value other than an object, such as null or an array, maps to the shared empty
            // instance instead of failing.
            if (token != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Defaults start empty rather than null, so the non-null constructor parameters are
            // satisfied even when keys are absent.
            var campusFenceList: List<ParkingFenceInfo>
            campusFenceList = emptyList()
            var operationFenceList: List<ParkingFenceInfo>
            operationFenceList = emptyList()
            var expandedFenceList: List<ParkingFenceInfo>
            expandedFenceList = emptyList()
            var contentType: String
            contentType = ""
            var content: String
            content = ""
            // The loop stops at this object's own END_OBJECT, because nested values are consumed
            // by their parsers or skipped below.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Steps from the field name to its value, where getValueAsString and the array
                // parsers expect to start.
                jp.nextToken()
                when (fieldName) {
                    "contentType" -> contentType = jp.getValueAsString("")
                    "content" -> content = jp.getValueAsString("")
                    "campusFenceList" -> campusFenceList = ParkingFenceInfo.arrayAdapter().parse(jp)
                    "operationFenceList" -> operationFenceList = ParkingFenceInfo.arrayAdapter().parse(jp)
                    "expandedFenceList" -> expandedFenceList = ParkingFenceInfo.arrayAdapter().parse(jp)
                    // fields not known to this model
                    else -> e.a(fieldName, RidingParkingInfo)
                }
                // For string values this does nothing. For an unhandled field holding an object or
                // array, it skips to the matching end so iteration resumes at the next key.
                jp.skipChildren()
            }
            // Arguments follow the constructor's declaration order, not the order in which the
            // locals were declared.
            return RidingParkingInfo(contentType, content, campusFenceList, operationFenceList, expandedFenceList)
        }

        override fun serializeFields(t: RidingParkingInfo, jg: JsonGenerator) {
            jg.writeStringField("contentType", t.contentType)
            jg.writeStringField("content", t.content)
            jg.writeFieldName("campusFenceList")
            ParkingFenceInfo.arrayAdapter().serialize(t.campusFenceList, jg, true)
            jg.writeFieldName("operationFenceList")
            ParkingFenceInfo.arrayAdapter().serialize(t.operationFenceList, jg, true)
            jg.writeFieldName("expandedFenceList")
            ParkingFenceInfo.arrayAdapter().serialize(t.expandedFenceList, jg, true)
        }

        /**
         * Built once and returned for every non-object input, so all such results share this
         * instance.
         */
        private val emptyInstance = RidingParkingInfo("", "", emptyList<ParkingFenceInfo>(), emptyList<ParkingFenceInfo>(), emptyList<ParkingFenceInfo>())
        @JvmField val empty = emptyInstance
    }
}
