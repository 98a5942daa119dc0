/*
 * Converts between a JSON object whose "data" field is an array of MapResourceInfo entries and
 * this response, through Jackson's streaming API and the entry type's array adapter. Input that is
 * not an object is skipped and maps to one shared empty response. Serializing emits the data field
 * name and then the array, without the enclosing object tokens.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class ResourcesResponse (@JvmField val data : List<MapResourceInfo>) : Serializable {

    companion object : f<ResourcesResponse>() {

        private val empty = ResourcesResponse(emptyList())

        fun getEmptyResponse() : ResourcesResponse = empty

        fun parseResponse(jp: JsonParser): ResourcesResponse {
            // anything but an object is skipped and read as the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) { jp.skipChildren(); return getEmptyResponse() }
            // A missing data field leaves this empty, so {} parses to an empty list.
            var d: List<MapResourceInfo> = emptyList()
            // The loop ends on the object's closing brace, and each pass handles one field.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> d = MapResourceInfo.arrayAdapter().parse(jp) as List<MapResourceInfo>
                    else -> e.a(fieldName, this)
                }
                // Skips any nested value still unread so the next pass starts at a field name.
                jp.skipChildren()
            }
            return ResourcesResponse (d)
        }

        override fun parse(jp: JsonParser): ResourcesResponse? = parseResponse(jp)

        override fun getEmpty(): ResourcesResponse? = getEmptyResponse()

        override fun serializeFields(t: ResourcesResponse, jg: JsonGenerator) {
            serializeValue(t, jg)
        }

        protected fun serializeValue(t : ResourcesResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            MapResourceInfo.arrayAdapter().serialize(t.data, jg, true)
        }
    }
}
