package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * Wraps a MiniBusRealLooper carried under the "data" key.
 */
data class MiniBusRealLooperResponse(@JvmField val realOrder: MiniBusRealLooper) : Serializable {

    companion object : f<MiniBusRealLooperResponse>() {
        /**
         * Wraps MiniBusRealLooper.empty, whose isPolling is false. A failed parse therefore yields
         * a non-polling state.
         */
        override val empty = MiniBusRealLooperResponse(MiniBusRealLooper.empty)

        override fun parse(jp: JsonParser): MiniBusRealLooperResponse {
            // A non-object token, such as a null body, returns the empty response instead of
            // throwing.
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }
            // Keeps the empty trip state if "data" never appears in the object.
            var realOrder = MiniBusRealLooper.empty
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    // the trip state arrives under the "data" key
                    "data" -> realOrder = MiniBusRealLooper.parse(jp)
                    // hand fields this class does not know to the parser library
                    else -> e.a(fieldName, MiniBusRealLooperResponse)
                }
                jp.j()
            }
            return MiniBusRealLooperResponse(realOrder)
        }

        override fun serializeFields(t: MiniBusRealLooperResponse, jg: JsonGenerator) {
            // Must use the same key parse reads, or a round trip would lose the trip state.
            jg.writeFieldName("data")
            MiniBusRealLooper.serialize(t.realOrder, jg, true)
        }
    }
}
