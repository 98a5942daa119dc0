/*
 * Reads and writes the order's applicationId and status with a streaming Jackson parser. The
 * companion is the adapter, and getEmpty and getEmptyInformation both hand out one shared empty
 * value.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

/**
 * The order part of a minibus order detail: the application it was booked under and its status
 * code (see MiniStateMapper).
 */
data class MiniBusOrderInformation(@JvmField val applicationId: String,
                                   @JvmField val status: Int) : Serializable {
    companion object : f<MiniBusOrderInformation>() {

        private val empty = MiniBusOrderInformation("", 0)

        override fun getEmpty(): MiniBusOrderInformation = empty

        fun getEmptyInformation(): MiniBusOrderInformation = empty

        override fun parse(jp: JsonParser): MiniBusOrderInformation = parseInformation(jp)

        fun parseInformation(jp: JsonParser): MiniBusOrderInformation {
            // A value that is not an object, such as null or a number, yields the empty value;
            // skipChildren passes over an array's contents and leaves a scalar where it is.
            if (jp.currentToken() != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var applicationId = ""
            var status = 0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Steps from the field name onto its value; fields left out keep "" and 0.
                jp.nextToken()
                when (fieldName) {
                    "applicationId" -> applicationId = jp.getValueAsString("")
                    "status" -> status = jp.intValue
                    else -> e.a.a(fieldName, this)
                }
                // Skips an object or array value, such as an unknown nested field, so the next
                // token read is the following name or the closing brace.
                jp.skipChildren()
            }
            return MiniBusOrderInformation(applicationId, status)
        }

        override fun serializeFields(t: MiniBusOrderInformation, jg: JsonGenerator) {
            jg.writeStringField("applicationId", t.applicationId)
            jg.writeNumberField("status", t.status)
        }
    }
}
