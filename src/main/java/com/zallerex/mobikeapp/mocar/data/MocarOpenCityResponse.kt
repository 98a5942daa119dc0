/*
 * Models a page of open cities as a count plus a list and converts it to and from JSON with
 * Jackson's streaming API. parse fills total and list from one object, reading list through
 * MocarOpenCity's array adapter. For non-object input it returns a shared empty value with zero
 * and an empty list.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

@JsonType
data class MocarOpenCityResponse(
    val total : Int,
    val list : List<MocarOpenCity>
) : Serializable {
    companion object: f<MocarOpenCityResponse>() {
        private val empty: MocarOpenCityResponse = MocarOpenCityResponse(0, emptyList())
        override fun getEmpty() = empty

        override fun parse(jp: JsonParser): MocarOpenCityResponse {
            // Anything that is not an object yields the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var total = 0
            var list: List<MocarOpenCity> = emptyList()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // total is kept as sent and never compared with the list's size, so the two can
                // disagree.
                when (fieldName) {
                    "total" -> total = jp.valueAsInt
                    "list" -> list = MocarOpenCity.arrayAdapter().parse(jp)
                    else -> e.a(fieldName, MocarOpenCityResponse)
                }
                // Acts only when the cursor still sits on the start of an unread object or array.
                jp.skipChildren()
            }
            return MocarOpenCityResponse(total, list)
        }

        override fun serializeFields(t: MocarOpenCityResponse, jg: JsonGenerator) {
            jg.writeNumberField("total", t.total)
            jg.writeFieldName("list")
            MocarOpenCity.arrayAdapter().serialize(t.list, jg, true)
        }
    }
}
