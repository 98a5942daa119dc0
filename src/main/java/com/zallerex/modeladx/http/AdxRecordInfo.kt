/*
 * Describes one recorded event with a numeric id, three text fields and two integer levels, read
 * from and written to JSON with Jackson's streaming API. parse consumes exactly one object, and
 * serializeFields emits the six fields in constructor order, which need not match the order of
 * keys on input.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class AdxRecordInfo(
    @JvmField val eventId: Long,
    @JvmField val docName: String,
    @JvmField val docType: String,
    @JvmField val keyWord: String,
    @JvmField val resourceUsage: Int,
    @JvmField val priorityLevel: Int
) : Serializable {
    companion object : f<AdxRecordInfo>() {
        private val empty = AdxRecordInfo(0, "", "", "", 0, 0)

        override fun getEmpty(): AdxRecordInfo = empty

        override fun parse(jp: JsonParser): AdxRecordInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var eventId = 0L
            var docName = ""
            var docType = ""
            var keyWord = ""
            var resourceUsage = 0
            var priorityLevel = 0
            // Example: for {"eventId":9,"docName":null,"eventId":12} the loop reads eventId 9 and
            // keeps docName as "" because a null token falls back to the default. It then
            // overwrites eventId with 12, since a repeated key's last value wins, and any key
            // never seen keeps its default.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "eventId" -> eventId = jp.valueAsLong
                    "keyWord" -> keyWord = jp.getValueAsString("")
                    "priorityLevel" -> priorityLevel = jp.valueAsInt
                    "resourceUsage" -> resourceUsage = jp.valueAsInt
                    "docName" -> docName = jp.getValueAsString("")
                    "docType" -> docType = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return AdxRecordInfo(eventId, docName, docType, keyWord, resourceUsage, priorityLevel)
        }

        /**
         * Writes only the field entries and no braces, so it must run between the start and end of
         * an object written by the caller.
         */
        override fun serializeFields(t: AdxRecordInfo, jg: JsonGenerator) {
            jg.writeNumberField("eventId", t.eventId)
            jg.writeStringField("docName", t.docName)
            jg.writeStringField("docType", t.docType)
            jg.writeStringField("keyWord", t.keyWord)
            jg.writeNumberField("resourceUsage", t.resourceUsage)
            jg.writeNumberField("priorityLevel", t.priorityLevel)
        }
    }
}
