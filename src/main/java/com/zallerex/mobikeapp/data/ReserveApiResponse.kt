package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.FieldHandler
import org.snailya.kotlinparsergenerator.ObjectParser
import java.io.Serializable

/**
 * Wraps one ReserveApi, which the JSON carries under the key "object", not "data".
 */
data class ReserveApiResponse(@JvmField val data: ReserveApi) : Serializable {
    companion object : ObjectParser<ReserveApiResponse>() {

        /**
         * Built from ReserveApi.empty, so an empty response still holds a usable non-null payload.
         */
        override val empty: ReserveApiResponse = ReserveApiResponse(ReserveApi.empty)

        override fun parse(jp: JsonParser): ReserveApiResponse {
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }

            // Stays ReserveApi.empty when the "object" key is absent.
            var data: ReserveApi = ReserveApi.empty

            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()

                when (fieldName) {
                    "object" -> data = ReserveApi.parse(jp)
                    else -> FieldHandler.instance.handle(fieldName, ReserveApiResponse)
                }

                jp.j()
            }

            return ReserveApiResponse(
                data = data
            )
        }

        override fun serializeFields(t: ReserveApiResponse, jg: JsonGenerator) {
            // Writes the key "object" so that parse reads the payload back from the same key.
            jg.a("object")
            ReserveApi.serialize(t.data, jg, true)
        }
    }
}
