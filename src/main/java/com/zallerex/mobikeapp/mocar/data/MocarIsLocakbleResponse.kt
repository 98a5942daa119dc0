/*
 * Wraps a MocarCarInfo in a response object and moves it between JSON and Kotlin with Jackson's
 * streaming parser and generator. parse walks one JSON object key by key, hands the "data" value
 * to MocarCarInfo.parse, and returns a shared empty instance when the input is not an object.
 * serializeFields writes that value back under the same key.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

@JsonType
data class MocarIsLocakbleResponse(
    val data: MocarCarInfo
) : Serializable {
    companion object : f<MocarIsLocakbleResponse>() {
        private val empty: MocarIsLocakbleResponse = MocarIsLocakbleResponse(MocarCarInfo.empty)
        override fun getEmpty() = empty

        override fun parse(jp: JsonParser): MocarIsLocakbleResponse {
            // Anything that is not an object yields the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var data = MocarCarInfo.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> data = MocarCarInfo.parse(jp)
                    else -> e.a(fieldName, MocarIsLocakbleResponse)
                }
                // Skips a nested object or array left unread, such as an unknown key's value; on
                // other tokens it does nothing.
                jp.skipChildren()
            }
            return MocarIsLocakbleResponse(data)
        }

        override fun serializeFields(t: MocarIsLocakbleResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            MocarCarInfo.serialize(t.data, jg, true)
        }
    }
}
