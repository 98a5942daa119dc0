package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.ObjectParser
import org.snailya.kotlinparsergenerator.UnknownFields

/**
 * Three Int fields and three String fields. Absent keys leave 0 or "", so a zero eventId cannot be
 * told apart from a missing one.
 */
data class RecordInfo(
        @JvmField val eventId: Int,

        @JvmField val docName: String,

        @JvmField val docType: String,

        @JvmField val keyWord: String,

        @JvmField val priorityLevel: Int,

        @JvmField val resourceUsage: Int
) : Serializable {
    companion object : ObjectParser<RecordInfo>() {
        /**
         * Returned for non-object input. It matches the result of parsing an object with no known
         * keys.
         */
        override val empty = RecordInfo(0, "", "", "", 0, 0)

        override fun parse(jp: JsonParser): RecordInfo {
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }

            var eventId = 0

            var docName = ""

            var docType = ""

            var keyWord = ""

            var priorityLevel = 0

            var resourceUsage = 0

            // Field order in the input is free. Duplicate keys overwrite, so the last occurrence
            // is kept.
            while (jp.f() != JsonToken.END_OBJECT) {
                var curName = jp.s()

                jp.f()

                when (curName) {
                    "eventId" -> eventId = jp.K()

                    "docName" -> docName = jp.getValueAsString("")

                    "docType" -> docType = jp.getValueAsString("")

                    "keyWord" -> keyWord = jp.getValueAsString("")

                    "priorityLevel" -> priorityLevel = jp.K()

                    "resourceUsage" -> resourceUsage = jp.K()

                    else -> {
                        // Unknown keys go to UnknownFields.skipField so extra fields from the
                        // server are tolerated.
                        UnknownFields.skipField(curName, this)
                    }
                }
                jp.j()
            }

            return RecordInfo(eventId, docName, docType, keyWord, priorityLevel, resourceUsage)
        }

        /**
         * Keys are written in constructor order. The Int fields always go out as JSON numbers, and
         * defaults are written too.
         */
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
