package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.ParserFactory
import org.snailya.kotlinparsergenerator.UnknownFields

data class CheckUpdateResponse(
        @JvmField val data: CheckUpdateInfo
) : Serializable {
    companion object : ParserFactory<CheckUpdateResponse>() {
        override val empty: CheckUpdateResponse = CheckUpdateResponse(CheckUpdateInfo.empty)

        override fun parse(jp: JsonParser): CheckUpdateResponse {
            // Input that does not open as a JSON object yields the shared empty response instead
            // of throwing.
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return this.empty
            }
            // Stays CheckUpdateInfo.empty when the "object" key is absent.
            var data: CheckUpdateInfo = CheckUpdateInfo.empty
            while (jp.f() !== JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()

                // The wire key is "object", not "data". serializeFields writes the same key, so
                // the output parses back.
                when (fieldName) {
                    "object" -> { data = CheckUpdateInfo.parse(jp); }
                    else -> { UnknownFields.report(fieldName, this); }
                }

                jp.j()

            }

            return CheckUpdateResponse(data)
        }

        override fun serializeFields(t: CheckUpdateResponse, jg: JsonGenerator) {
            jg.a("object")

            CheckUpdateInfo.serialize(t.data, jg, true)
        }
    }
}
