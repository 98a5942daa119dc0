package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.ParserFactory
import org.snailya.kotlinparsergenerator.UnknownFieldHandler

/**
 * Wrapper around the payload in "data". If "data" is missing or not an object, the result holds
 * TermOfService.empty rather than null.
 */
data class TermOfServiceResponse (
    @JvmField val data: TermOfService
) : Serializable {
    companion object : ParserFactory<TermOfServiceResponse>() {
        override val empty: TermOfServiceResponse = TermOfServiceResponse(TermOfService.empty)
        override fun parse(jp: JsonParser): TermOfServiceResponse {
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }
            // This default is kept unless a "data" key is seen. A repeated "data" key replaces it.
            var data: TermOfService = TermOfService.empty
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "data" -> {
                        data = TermOfService.parse(jp)
                    }
                    else -> {
                        UnknownFieldHandler.handleUnknown(fieldName, this)
                    }
                }
                jp.j()
            }
            return TermOfServiceResponse(data)
        }

        override fun serializeFields(t: TermOfServiceResponse, jg: JsonGenerator) {
            // The key is written first, and TermOfService.serialize then writes the object as its
            // value.
            jg.a("data")
            TermOfService.serialize(t.data, jg, true)
        }
    }
}
