package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.ObjectParser
import org.snailya.kotlinparsergenerator.UnknownFields

/**
 * The payload sits under a single "data" key. A missing or non-object value leaves
 * PrizeMoCoinInfo.empty in place, so callers never see null.
 */
data class PrizeMoCoinResponse(
        @JvmField val data: PrizeMoCoinInfo
) : Serializable {
    companion object : ObjectParser<PrizeMoCoinResponse>() {
        /**
         * Returned when the input is not an object. Callers can compare against this one shared
         * instance.
         */
        override val empty = PrizeMoCoinResponse(PrizeMoCoinInfo.empty)

        override fun parse(jp: JsonParser): PrizeMoCoinResponse {
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }

            var data = PrizeMoCoinInfo.empty

            while (jp.f() != JsonToken.END_OBJECT) {
                var curName = jp.s()

                jp.f()

                when (curName) {
                    "data" -> data = PrizeMoCoinInfo.parse(jp)
                    else -> {
                        // Other keys are passed to UnknownFields.skipField with this parser, so
                        // new server fields do not break parsing.
                        UnknownFields.skipField(curName, this)
                    }
                }
                jp.j()
            }

            // Built once after the loop, so the last "data" key in the object wins.
            return PrizeMoCoinResponse(data)
        }

        override fun serializeFields(t: PrizeMoCoinResponse, jg: JsonGenerator) {
            jg.a("data")
            PrizeMoCoinInfo.serialize(t.data, jg,true)
        }

    }
}
