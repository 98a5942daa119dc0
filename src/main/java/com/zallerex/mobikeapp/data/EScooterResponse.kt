/*
 * Wraps one scooter status record with a message and a numeric code, and reads and writes this
 * envelope as JSON through its companion. parse walks the outer object and hands the "data" value
 * to EScooterInfo.parse, so a missing, null or non-object data yields EScooterInfo.empty.
 * serializeFields writes the nested record through EScooterInfo's companion.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class EScooterResponse(
        val message: String,
        val code: Int,
        val data: EScooterInfo
) : Serializable {
    companion object : f<EScooterResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty: EScooterResponse = EScooterResponse("", 0, EScooterInfo.empty)

        override fun parse(jp: JsonParser): EScooterResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var message = ""
            var code = 0
            // Starts from the shared empty record so the result is never without data even when
            // the key is absent.
            var data = EScooterInfo.empty

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "message" -> message = jp.getValueAsString("")
                    "code" -> code = jp.valueAsInt
                    "data" -> data = EScooterInfo.parse(jp)
                    else -> e.a(fieldName, this)
                }
                // After EScooterInfo.parse the current token is the nested END_OBJECT, so this
                // call does nothing there; it only matters for objects or arrays left unconsumed
                // under other keys.
                jp.skipChildren()
            }

            return EScooterResponse(
                    message = message,
                    code = code,
                    data = data
            )
        }

        override fun serializeFields(t: EScooterResponse, jg: JsonGenerator) {
            jg.writeStringField("message", t.message)
            jg.writeNumberField("code", t.code)
            jg.writeFieldName("data")
            EScooterInfo.serialize(t.data, jg, true)
        }
    }
}
