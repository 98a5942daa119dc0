/*
 * Pairs an EScooterEndInfo under the key "data" with integer code and message fields, and converts
 * all three to and from JSON through the companion. Parsing hands the nested object to
 * EScooterEndInfo.parse, which leaves the parser on that object's END_OBJECT, so the loop here
 * carries on cleanly. Serializing writes the two numbers first, then the nested object.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class EScooterEndInfoResponse(
    val code: Int,
    val message: Int,
    val data: EScooterEndInfo
): Serializable {

    companion object : f<EScooterEndInfoResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty: EScooterEndInfoResponse = EScooterEndInfoResponse(0, 0, EScooterEndInfo.empty)

        override fun parse(jp: JsonParser): EScooterEndInfoResponse {
            if(jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var code = 0
            var message = 0
            var data = EScooterEndInfo.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "code" -> code = jp.valueAsInt
                    "message" -> message = jp.valueAsInt
                    "data" -> data = EScooterEndInfo.parse(jp)
                    // report a field this parser does not know
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }

            return EScooterEndInfoResponse(code, message, data)
        }

        override fun serializeFields(t: EScooterEndInfoResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeNumberField("message", t.message)
            jg.writeFieldName("data")
            EScooterEndInfo.serialize(t.data, jg, true)
        }

    }

}
