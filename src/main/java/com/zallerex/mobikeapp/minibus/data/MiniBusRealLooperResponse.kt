/*
 * Unwraps the envelope of a trip polling response: the MiniBusRealLooper object under "data"
 * becomes realOrder, and other top-level keys are passed to e.a while their values are skipped.
 * Non-object input, a missing "data" key or a non-object "data" all leave the shared empty
 * instance in place.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MiniBusRealLooperResponse(@JvmField val realOrder: MiniBusRealLooper) : Serializable {

    companion object : f<MiniBusRealLooperResponse>() {
        override fun getEmpty(): MiniBusRealLooperResponse = empty
        @JvmField val empty = MiniBusRealLooperResponse(MiniBusRealLooper.empty)

        override fun parse(jp: JsonParser): MiniBusRealLooperResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var realOrder = MiniBusRealLooper.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    // the trip state arrives under the "data" key
                    "data" -> realOrder = MiniBusRealLooper.parse(jp)
                    // hand fields this class does not know to the parser library
                    else -> e.a(fieldName, MiniBusRealLooperResponse)
                }
                // This skip lets the loop move past the nested object or array of an unknown key.
                // After MiniBusRealLooper.parse it does nothing, because the parser already rests
                // on the inner END_OBJECT.
                jp.skipChildren()
            }
            return MiniBusRealLooperResponse(realOrder)
        }

        override fun serializeFields(t: MiniBusRealLooperResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            MiniBusRealLooper.serialize(t.realOrder, jg, true)
        }
    }
}
