/*
 * Reads and writes the response envelope around a scooter ride state, whose only property is the
 * object under the "data" key. parse checks for START_OBJECT, scans keys until END_OBJECT and
 * hands the data value to EScooterRidingStateApi.parse. serializeFields writes the key and
 * delegates the value in the same way.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class EScooterRidingStateApiResponse(
    val data: EScooterRidingStateApi

) : Serializable {
    companion object : f<EScooterRidingStateApiResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty: EScooterRidingStateApiResponse =
            EScooterRidingStateApiResponse(EScooterRidingStateApi.empty)

        override fun parse(jp: JsonParser): EScooterRidingStateApiResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // This stays EScooterRidingStateApi.empty when the envelope has no data key.
            var data = EScooterRidingStateApi.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> data = EScooterRidingStateApi.parse(jp)
                    // unknown field
                    else -> e.a(fieldName, this)
                }
                // This skips any unread array or object value, such as one under an unknown key,
                // so the loop resumes at the next key.
                jp.skipChildren()
            }
            return EScooterRidingStateApiResponse(data)
        }

        override fun serializeFields(t: EScooterRidingStateApiResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            EScooterRidingStateApi.serialize(t.data, jg, true)
        }
    }
}
