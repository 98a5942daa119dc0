/*
 * Holds a URL and a numeric request id, and its companion converts that pair to and from JSON.
 * Reading returns a shared empty instance when the input does not start an object. Otherwise it
 * matches fields by name and passes unknown names to UnknownFieldHandler. Writing emits only the
 * two named fields.
 */
package com.zallerex.app.debug

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.ObjectParser
import org.snailya.kotlinparsergenerator.UnknownFieldHandler

data class VerifyInfo(
    @JvmField val url: String,
    @JvmField val requestId: Long,
) : Serializable {
    // The companion doubles as the JSON parser for this type
    companion object : ObjectParser() {
        /**
         * Returned for every non-object input, so all such results share this one instance.
         */
        private val empty = VerifyInfo("", 0L)

        override fun getEmpty(): Any = emptyInfo()
        override fun parse(parser: JsonParser): Any = parseInfo(parser)
        override fun serializeFields(o: Any?, generator: JsonGenerator) = serializeInfo(o as VerifyInfo, generator)

        fun emptyInfo(): VerifyInfo = empty

        fun parseInfo(jp: JsonParser): VerifyInfo {
            // Any token other than START_OBJECT yields the empty instance rather than an error.
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return emptyInfo()
            }
            // These defaults cover fields missing from the object; for example, an object without
            // requestId parses to requestId 0.
            var url = ""
            var requestId: Long = 0L
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                // A key that appears twice overwrites the earlier value, so the last occurrence
                // wins.
                when (fieldName) {
                    "url" -> url = jp.getValueAsString("")
                    "requestId" -> requestId = jp.L()
                    else -> UnknownFieldHandler.handle(fieldName, this)
                }
                jp.j()
            }
            return VerifyInfo(url, requestId)
        }

        protected fun serializeInfo(t: VerifyInfo, jg: JsonGenerator) {
            jg.writeStringField("url", t.url)
            jg.writeNumberField("requestId", t.requestId)
        }
    }
}
