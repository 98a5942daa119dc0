/*
 * Maps a JSON object holding a single "data" member to and from PrizeMoCoinResponse, with the
 * companion serving as the type's f. parse walks the object's fields and hands the "data" value to
 * PrizeMoCoinInfo.parse, while serializeFields writes the field name and lets
 * PrizeMoCoinInfo.serialize write its value.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class PrizeMoCoinResponse(
        @JvmField val data: PrizeMoCoinInfo
) : Serializable {
    companion object : f<PrizeMoCoinResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty = PrizeMoCoinResponse(PrizeMoCoinInfo.empty)

        override fun parse(jp: JsonParser): PrizeMoCoinResponse {
            // Input that is not an object, such as null or an array, is skipped whole and yields
            // the shared empty instance.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var data = PrizeMoCoinInfo.empty

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                var curName = jp.currentName

                jp.nextToken()

                when (curName) {
                    "data" -> data = PrizeMoCoinInfo.parse(jp)
                    else -> {
                        e.a(curName, this)
                    }
                }
                jp.skipChildren()
            }

            return PrizeMoCoinResponse(data)
        }

        override fun serializeFields(t: PrizeMoCoinResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            PrizeMoCoinInfo.serialize(t.data, jg,true)
        }

    }
}
