/*
 * Wraps one BikeUnlockConfirmInfo under the JSON key "data" and converts it to and from JSON by
 * streaming. parse reads tokens from a Jackson parser, and serializeFields writes field entries to
 * a generator. Input that is not an object, or an object without "data", yields the shared empty
 * values.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class BikeUnlockConfirmResponse(@JvmField val data: BikeUnlockConfirmInfo) : Serializable {

    companion object : f<BikeUnlockConfirmResponse>() {
        override fun getEmpty() = empty

        @JvmField val empty: BikeUnlockConfirmResponse = BikeUnlockConfirmResponse(BikeUnlockConfirmInfo.empty)

        override fun parse(jp: JsonParser): BikeUnlockConfirmResponse {
            // The parser must already be on the opening brace. Any other token, such as null or an
            // array, is skipped whole and empty is returned.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var data: BikeUnlockConfirmInfo = BikeUnlockConfirmInfo.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val current = jp.currentName
                jp.nextToken()
                when (current) {
                    "data" -> data =  BikeUnlockConfirmInfo.parse(jp)
                    else -> e.a.a(current, this)
                }
                jp.skipChildren()
            }
            return BikeUnlockConfirmResponse(data = data)
        }

        override fun serializeFields(t: BikeUnlockConfirmResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            BikeUnlockConfirmInfo.serialize(t.data, jg, true)
        }

    }

}
