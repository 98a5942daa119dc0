package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * Wraps a single PriceConfig. It defaults to PriceConfig.empty when "data" is absent or is not an
 * object, so it is never null.
 */
data class PriceConfigResponse(val data: PriceConfig) : Serializable {
    companion object : f<PriceConfigResponse>() {
        override val empty: PriceConfigResponse = PriceConfigResponse(PriceConfig.empty)

        /**
         * Non-object input returns empty without reading further fields.
         */
        override fun parse(jp: JsonParser): PriceConfigResponse {
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }
            var data: PriceConfig = PriceConfig.empty
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when(fieldName) {
                    "data" -> {
                        // A repeated "data" key replaces the earlier config entirely rather than
                        // merging it.
                        data = PriceConfig.parse(jp)
                    }
                    else -> {
                        e.a(fieldName, this)
                    }
                }
                jp.j()
            }
            return PriceConfigResponse(data)
        }

        /**
         * The "data" key must stay in step with the branch in parse.
         */
        override fun serializeFields(t: PriceConfigResponse, jg: JsonGenerator) {
            jg.a("data")
            PriceConfig.serialize(t.data, jg, true)
        }


    }
}
