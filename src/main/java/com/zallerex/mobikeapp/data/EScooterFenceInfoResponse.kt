/*
 * Carries a FenceList under "data" plus an integer code and a text message, converting them to and
 * from JSON with the same key-by-key companion pattern. Each property starts at a default, each
 * recognized key overwrites it, and the object is built once END_OBJECT is reached.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class EScooterFenceInfoResponse(
    val code: Int,
    val message: String,
    val data: FenceList
): Serializable{

companion object : f<EScooterFenceInfoResponse>() {
    override fun getEmpty() = empty
    @JvmField val empty: EScooterFenceInfoResponse = EScooterFenceInfoResponse(0, "", FenceList.empty)

    override fun parse(jp: JsonParser): EScooterFenceInfoResponse {
        if(jp.currentToken != JsonToken.START_OBJECT) {
            jp.skipChildren()
            return empty
        }

        var code = 0
        var message = ""
        var data = FenceList.empty
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            val fieldName = jp.currentName
            jp.nextToken()
            // Keys may arrive in any order. A repeated key overwrites the earlier value, since
            // every branch simply reassigns.
            when (fieldName) {
                "message" -> message = jp.getValueAsString("")
                "code" -> code = jp.valueAsInt
                "data" -> data = FenceList.parse(jp)
                // report a field this parser does not know
                else -> e.a(fieldName, this)
            }
            jp.skipChildren()
        }

        return EScooterFenceInfoResponse(code, message, data)
    }

    override fun serializeFields(t: EScooterFenceInfoResponse, jg: JsonGenerator) {
        // Output order is always code, message, data, whatever order parse saw. Parse does not
        // depend on key order, so a round trip still matches.
        jg.writeNumberField("code", t.code)
        jg.writeStringField("message", t.message)
        jg.writeFieldName("data")
        FenceList.serialize(t.data, jg, true)
    }

}
}
