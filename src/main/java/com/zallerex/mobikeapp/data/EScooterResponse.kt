package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * Envelope around one EScooterInfo, parsed and written through the companion.
 */
data class EScooterResponse(
        val message: String,
        val code: Int,
        val data: EScooterInfo
) : Serializable {
    companion object : f<EScooterResponse>() {
        /**
         * The default data is EScooterInfo.empty, not null, so code reading data never has to
         * handle a missing object.
         */
        override val empty: EScooterResponse = EScooterResponse("", 0, EScooterInfo.empty)

        override fun parse(jp: JsonParser): EScooterResponse {
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }
            var message = ""
            var code = 0
            var data = EScooterInfo.empty

            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "message" -> message = jp.a("")
                    "code" -> code = jp.K()
                    "data" -> data = EScooterInfo.parse(jp)
                    else -> e.a_4.a(fieldName, this)
                }
                jp.j()
            }

            return EScooterResponse(
                    message = message,
                    code = code,
                    data = data
            )
        }

        override fun serializeFields(t: EScooterResponse, jg: JsonGenerator) {
            jg.a("message", t.message)
            jg.a("code", t.code)
            jg.a("data")
            // The data object is always written, even when it equals EScooterInfo.empty.
            EScooterInfo.serialize(t.data, jg, true)
        }
    }
}
