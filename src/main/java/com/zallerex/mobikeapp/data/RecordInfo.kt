/*
 * Parses and writes RecordInfo records as flat JSON objects with three integer and three string
 * fields. parse loops over the object's members until its closing brace, puts each known name's
 * value into a local and builds the record once the object ends, while serializeFields emits the
 * same six names in declaration order.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class RecordInfo(
        @JvmField val eventId: Int,

        @JvmField val docName: String,

        @JvmField val docType: String,

        @JvmField val keyWord: String,

        @JvmField val priorityLevel: Int,

        @JvmField val resourceUsage: Int
) : Serializable {
    companion object : f<RecordInfo>() {
        override fun getEmpty() = empty
        @JvmField val empty = RecordInfo(0, "", "", "", 0, 0)

        override fun parse(jp: JsonParser): RecordInfo {
            // The parser must be on the object's START_OBJECT; any other token is skipped and the
            // shared empty record is returned.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var eventId = 0

            var docName = ""

            var docType = ""

            var keyWord = ""

            var priorityLevel = 0

            var resourceUsage = 0

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                var curName = jp.currentName

                jp.nextToken()

                // Integer fields are read through valueAsInt, so a JSON null or unparsable string
                // leaves 0 and 5.8 becomes 5; names outside the six go to e.a.
                when (curName) {
                    "eventId" -> eventId = jp.valueAsInt

                    "docName" -> docName = jp.getValueAsString("")

                    "docType" -> docType = jp.getValueAsString("")

                    "keyWord" -> keyWord = jp.getValueAsString("")

                    "priorityLevel" -> priorityLevel = jp.valueAsInt

                    "resourceUsage" -> resourceUsage = jp.valueAsInt

                    else -> {
                        e.a(curName, this)
                    }
                }
                // Without this skip, a nested value would make the loop read its inner tokens as
                // field names.
                jp.skipChildren()
            }

            return RecordInfo(eventId, docName, docType, keyWord, priorityLevel, resourceUsage)
        }

        override fun serializeFields(t: RecordInfo, jg: JsonGenerator) {
            jg.writeNumberField("eventId", t.eventId)

            jg.writeStringField("docName", t.docName)

            jg.writeStringField("docType", t.docType)

            jg.writeStringField("keyWord", t.keyWord)

            jg.writeNumberField("priorityLevel", t.priorityLevel)

            jg.writeNumberField("resourceUsage", t.resourceUsage)

        }

    }
}
