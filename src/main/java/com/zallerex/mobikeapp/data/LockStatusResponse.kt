/*
 * Reads and writes the lock status envelope with Jackson's streaming API, handing the "object"
 * value to LockStatusInfo's own parser and serializer.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * The answer of the lock status query; the state is sent under the key "object".
 */
data class LockStatusResponse(
    @JvmField val code: Int,
    @JvmField val message: String,
    @JvmField val data: LockStatusInfo
) : Serializable {

    companion object : f<LockStatusResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty = LockStatusResponse(0, "", LockStatusInfo.empty)

        override fun parse(jp: JsonParser): LockStatusResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var code = 0
            var message = ""
            // Without an "object" field the state is LockStatusInfo.empty, whose isUnlocked is
            // false.
            var data = LockStatusInfo.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Leaves the parser on the value's first token, which LockStatusInfo.parse checks;
                // a null or scalar "object" gives the empty state.
                jp.nextToken()
                when (fieldName) {
                    "code" -> code = jp.valueAsInt
                    "message" -> message = jp.getValueAsString("")
                    "object" -> data = LockStatusInfo.parse(jp)
                    else -> e.a(fieldName, this)
                }
                // After a nested parse the parser sits on that object's END_OBJECT, where
                // skipChildren does nothing.
                jp.skipChildren()
            }
            return LockStatusResponse(code, message, data)
        }

        override fun serializeFields(t: LockStatusResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeStringField("message", t.message)
            // The key is written here, so the nested call writes only the value.
            jg.writeFieldName("object")
            LockStatusInfo.serialize(t.data, jg, true)
        }
    }
}
