package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.ObjectAdapter
import org.snailya.kotlinparsergenerator.UnknownFieldHandler

data class RidingStateApiResponse(@JvmField val data: RidingStateApi) : Serializable {

    companion object : ObjectAdapter<RidingStateApiResponse>() {
        /**
         * Returned when the input is not an object, and its data is the shared
         * RidingStateApi.empty, so a caller cannot tell a missing payload from an all-default one.
         */
        override val empty: RidingStateApiResponse = RidingStateApiResponse(RidingStateApi.empty)

        override fun parse(jp: JsonParser): RidingStateApiResponse {
            // not an object: skip the value and fall back to the empty instance
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }
            var data: RidingStateApi = RidingStateApi.empty
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "object" -> {
                        data = RidingStateApi.parse(jp)
                    }
                    else -> {
                        UnknownFieldHandler.onUnknownField(fieldName, RidingStateApiResponse.Companion)
                    }
                }
                // Skips whatever remains of the current value so the loop can stop on END_OBJECT.
                jp.j()
            }
            return RidingStateApiResponse(data)
        }

        override fun serializeFields(t: RidingStateApiResponse, jg: JsonGenerator) {
            jg.run {
                a("object")
                RidingStateApi.serialize(t.data, jg, true)
            }
        }
    }

}
