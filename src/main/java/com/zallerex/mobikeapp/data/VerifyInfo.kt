/*
 * Converts VerifyInfo, a url string with a numeric requestId, to and from a flat JSON object;
 * VerifyResponse reads and writes it as its nested "data" value.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class VerifyInfo(
    val url: String,
    val requestId: Long
):Serializable {

    companion object: f<VerifyInfo>() {
        override fun getEmpty() = empty

        @JvmField val empty = VerifyInfo("", 0L)

        override fun parse(jp: JsonParser): VerifyInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var url0 = ""
            // 0L stays when requestId is missing. valueAsLong also gives 0 for null or non-numeric
            // strings and parses numeric strings, so "requestId":"42" yields 42.
            var requestId0 = 0L

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val f = jp.currentName
                jp.nextToken()
                when (f) {
                    "url" -> url0 = jp.getValueAsString("")
                    "requestId" -> requestId0 = jp.valueAsLong
                    // unrecognized field
                    else -> e.a.a(f, this)
                }
                jp.skipChildren()
            }

            return VerifyInfo(
                url0, requestId0
            )
        }

        override fun serializeFields(t: VerifyInfo, jg: JsonGenerator) {
            jg.writeStringField("url", t.url)
            // Written as a JSON number, which valueAsLong in parse reads back unchanged.
            jg.writeNumberField("requestId", t.requestId)

        }

    }



}
