/*
 * Wraps one VerifyInfo under the JSON key "data" and converts it both ways. parse scans the outer
 * object and passes the "data" value to VerifyInfo.parse while skipping the values of other keys.
 * serializeFields writes the same key before delegating to VerifyInfo.serialize.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class VerifyResponse(
    val data: VerifyInfo
):Serializable {

    companion object: f<VerifyResponse>() {
        override fun getEmpty() = empty

        @JvmField val empty = VerifyResponse(VerifyInfo.empty)

        override fun parse(jp: JsonParser): VerifyResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            // Stays VerifyInfo.empty, with url "" and requestId 0, when the payload has no "data"
            // key or its value is not an object.
            var object0 = VerifyInfo.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val f = jp.currentName
                jp.nextToken()
                when (f) {
                    "data" -> object0 = VerifyInfo.parse(jp)
                    // unrecognized field
                    else -> e.a.a(f, this)
                }
                // Skips the value of an unknown key when it is an object or array; after
                // VerifyInfo.parse the parser is already on the nested END_OBJECT, so nothing is
                // skipped.
                jp.skipChildren()
            }

            return VerifyResponse(
                object0
            )
        }

        override fun serializeFields(t: VerifyResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            VerifyInfo.serialize(t.data, jg, true)
        }

    }



}
