package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.ParserFactory
import org.snailya.kotlinparsergenerator.UnknownFieldHandler
import org.snailya.kotlinparsergenerator.ObjectParser

data class UploadResponse(
    val code: Int,
    val data: Int?,
    val message: String): Serializable {
    companion object : ObjectParser<UploadResponse>() {
        /**
         * The empty value has code 0, null data and an empty message, matching the defaults used
         * for absent fields.
         */
        override val empty = UploadResponse(0, null,"")

        override fun parse(jp: JsonParser): UploadResponse {
            // anything other than an object is skipped and read as the empty value
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }
            var code = 0 
            var data: Int? = null 
            var message = ""
            // Each pass reads a field name, steps onto its value, handles it, then skips any
            // children the value still has, so nested unknown values never end the loop early.
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                // The name must be read before this call moves the parser from the field name onto
                // its value.
                jp.f()
                when(fieldName) {
                    "code" -> code = jp.K()
                    "data" -> data = ParserFactory.intParser().nullAdapter<Int>().parse(jp)
                    "message" -> message = jp.getValueAsString("")
                    else -> UnknownFieldHandler.handle(fieldName, this)
                }
                jp.j()
            }
            return UploadResponse(code, data, message)
        }

        override fun serializeFields(t: UploadResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            // A null data writes no "data" key at all, and parsing a missing key yields null, so
            // the value round-trips.
            if (t.data != null) {
                jg.a("data")
                ParserFactory.intParser().serialize(t.data, jg, true)
            }
            jg.writeStringField("message", t.message)
        }
    }
}
