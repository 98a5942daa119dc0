/*
 * Wraps a LockStateApi together with a biketype number, and nests the LockStateApi under the JSON
 * key object. parse reads biketype directly and passes the same parser to LockStateApi.parse for
 * the nested value, so both read one token stream. serializeFields writes biketype first and then
 * the nested value under object through LockStateApi.serialize.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class LockStateApiResponse(
    @JvmField val biketype: Int,
    @JvmField val data: LockStateApi
) : Serializable {

    companion object : f<LockStateApiResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty = LockStateApiResponse(0, LockStateApi.empty)

        override fun parse(jp: JsonParser): LockStateApiResponse {
            // A top-level value that is not an object gives empty, with biketype 0.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var biketype = 0
            // Stays LockStateApi.empty, whose errorcode is null, when the key object is absent; a
            // non-object value under that key also comes back as empty from LockStateApi.parse.
            var data = LockStateApi.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "biketype" -> biketype = jp.valueAsInt
                    // "data" is sent under the key "object"
                    "object" -> data = LockStateApi.parse(jp)
                    // unrecognized field
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return LockStateApiResponse(biketype, data)
        }

        override fun serializeFields(t: LockStateApiResponse, jg: JsonGenerator) {
            jg.writeNumberField("biketype", t.biketype)
            jg.writeFieldName("object")
            LockStateApi.serialize(t.data, jg, true)
        }
    }
}
