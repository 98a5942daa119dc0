/*
 * Wraps a single forbidden-stopping payload under the JSON key data and converts it with the same
 * streaming pattern. parse reads one object into the wrapper and falls back to the shared empty
 * instance when the input is not an object. serializeFields writes the data field back.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class BikeForbiddenStoppingFenceResponse(
    val data: BikeForbiddenStoppingInfo
) : Serializable {
    companion object : f<BikeForbiddenStoppingFenceResponse>() {
        /**
         * Built from the nested type's empty value, so an empty response still carries a non-null
         * data.
         */
        @JvmField val empty = BikeForbiddenStoppingFenceResponse(BikeForbiddenStoppingInfo.getEmpty())

        override fun getEmpty(): BikeForbiddenStoppingFenceResponse {
            return empty
        }

        /**
         * A missing data key leaves the nested empty value in place, and any other key is reported
         * and then skipped.
         */
        override fun parse(jp: JsonParser): BikeForbiddenStoppingFenceResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var data: BikeForbiddenStoppingInfo = BikeForbiddenStoppingInfo.getEmpty()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> {
                        data = BikeForbiddenStoppingInfo.parse(jp)
                    }
                    else -> {
                        e.a.a(fieldName, BikeForbiddenStoppingFenceResponse)
                    }
                }
                // Moves past any unread object or array value so the loop keeps landing on field
                // names.
                jp.skipChildren()
            }
            return BikeForbiddenStoppingFenceResponse(data)
        }

        /**
         * Writes only the data field; the surrounding braces are not written here.
         */
        override fun serializeFields(t: BikeForbiddenStoppingFenceResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            BikeForbiddenStoppingInfo.serialize(t.data, jg, true)
        }
    }
}
