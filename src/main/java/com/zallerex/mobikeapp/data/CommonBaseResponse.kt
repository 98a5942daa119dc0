package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.ParserFactory
import org.snailya.kotlinparsergenerator.UnknownFields

data class CommonBaseResponse(@JvmField val code: Int, @JvmField val message: String) : Serializable {
    companion object: ParserFactory<CommonBaseResponse>(){
        override val empty: CommonBaseResponse = CommonBaseResponse(0, "")
        override fun parse(jp: JsonParser): CommonBaseResponse {
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }
            // Missing fields keep these defaults, so an absent code reads as 0, indistinguishable
            // from an explicit 0.
            var code = 0
            var message = ""

            while (jp.f() !== JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()

                // Unrecognised keys are reported to UnknownFields rather than rejected, and
                // parsing continues with the next field.
                when (fieldName) {
                    "code" -> code = jp.K()
                    "message" -> message = jp.getValueAsString("")
                    else -> UnknownFields.report(fieldName, this)
                }

                jp.j()
            }
            return CommonBaseResponse(code, message)
        }

        /**
         * These field names match the ones read in parse, so a serialized response parses back to
         * an equal value.
         */
        override fun serializeFields(t: CommonBaseResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeStringField("message", t.message)
        }
    }
}
