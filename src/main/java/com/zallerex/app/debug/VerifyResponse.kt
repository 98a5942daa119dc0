/*
 * Wraps one VerifyInfo under a data key and converts that wrapper to and from JSON. Parsing
 * follows the same scheme as VerifyInfo and hands the data value to VerifyInfo.parseInfo. A data
 * value that is not an object therefore becomes VerifyInfo's shared empty instance. Serializing
 * writes the data entry and leaves the nested fields to VerifyInfo's companion.
 */
package com.zallerex.app.debug

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.ObjectParser
import org.snailya.kotlinparsergenerator.UnknownFieldHandler

data class VerifyResponse(
    @JvmField val data: VerifyInfo,
) : Serializable {
    // The companion doubles as the JSON parser for this type
    companion object : ObjectParser() {
        /**
         * Built from VerifyInfo's shared empty instance, so the empty response's data is that same
         * object.
         */
        private val empty = VerifyResponse(VerifyInfo.emptyInfo())

        override fun getEmpty(): Any = emptyResponse()
        override fun parse(parser: JsonParser): Any = parseResponse(parser)
        override fun serializeFields(o: Any?, generator: JsonGenerator) = serializeResponse(o as VerifyResponse, generator)

        fun emptyResponse(): VerifyResponse = empty

        fun parseResponse(jp: JsonParser): VerifyResponse {
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return emptyResponse()
            }
            // A response without a data key still gets a non-null VerifyInfo.
            var data: VerifyInfo = VerifyInfo.emptyInfo()
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "data" -> data = VerifyInfo.parseInfo(jp)
                    else -> UnknownFieldHandler.handle(fieldName, this)
                }
                jp.j()
            }
            return VerifyResponse(data)
        }

        /**
         * Writes only the data entry, and the nested object's fields come from VerifyInfo's
         * companion.
         */
        protected fun serializeResponse(t: VerifyResponse, jg: JsonGenerator) {
            jg.a("data")
            VerifyInfo.serialize(t.data, jg, true)
        }
    }
}
