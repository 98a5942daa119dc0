/*
 * Holds one e-bike riding state read from the JSON key "object" and moves it to and from JSON with
 * Jackson's streaming parser and generator in the companion. Absent or non-object input yields the
 * shared empty instance rather than a partly filled object.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class EBikeRidingStateApiResponse(val data: EBikeRidingStateApi): Serializable {

    companion object : f<EBikeRidingStateApiResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty: EBikeRidingStateApiResponse = EBikeRidingStateApiResponse(EBikeRidingStateApi.empty)

        override fun parse(jp: JsonParser): EBikeRidingStateApiResponse {
            if(jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var data = EBikeRidingStateApi.empty
            // If "object" never appears, data stays EBikeRidingStateApi.empty. The nested parse
            // stops on its own END_OBJECT, so the skipChildren below then does nothing.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "object" -> data = EBikeRidingStateApi.parse(jp)
                    // report a field this parser does not know
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }

            return EBikeRidingStateApiResponse(data)
        }

        override fun serializeFields(t: EBikeRidingStateApiResponse, jg: JsonGenerator) {
            // This key must match the one parse reads, or a round trip loses the data.
            jg.writeFieldName("object")
            EBikeRidingStateApi.serialize(t.data, jg, true)
        }

    }

}
