/*
 * Unwraps the top-level response, whose "data" key carries a MiniBusNearBy page, and exposes that
 * page as nearBy. Parsing and writing follow the same pattern as the other models. The "data" key
 * is used in both directions, so the envelope round-trips.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MiniBusNearbyResponse(
    val nearBy: MiniBusNearBy
) : Serializable {
    companion object : f<MiniBusNearbyResponse>() {
        private val empty = MiniBusNearbyResponse(
            MiniBusNearBy.emptyInstance()
        )

        override fun getEmpty(): MiniBusNearbyResponse {
            return empty
        }

        override fun serializeFields(obj: MiniBusNearbyResponse, generator: JsonGenerator) {
            writeFields(obj, generator)
        }

        override fun parse(parser: JsonParser): MiniBusNearbyResponse {
            return MiniBusNearbyResponse.parseObject(parser)
        }


        /**
         * Call to obtain empty singleton instance.
         */
        fun emptyInstance(): MiniBusNearbyResponse {
            return empty
        }

        fun parseObject(jp: JsonParser): MiniBusNearbyResponse {
            // skip the value if it is not an object
            if (jp.currentToken !== JsonToken.START_OBJECT) {
                jp.skipChildren()
                return emptyInstance()
            }

            // response fields
            var nearBy: MiniBusNearBy = MiniBusNearBy.emptyInstance()
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val name = jp.currentName
                jp.nextToken()

                when (name) {
                    "data" -> {
                        // The nextToken above has already moved onto the value, so the nested
                        // parseObject sees START_OBJECT as it requires. It returns on the inner
                        // END_OBJECT, where the skipChildren below does nothing.
                        nearBy = MiniBusNearBy.parseObject(jp)
                    }
                    else -> {
                        e.a.a(
                            name,
                            this
                        )
                    }
                }

                jp.skipChildren()
            }
            return MiniBusNearbyResponse(
                nearBy
            )
        }

        protected fun writeFields(obj: MiniBusNearbyResponse, generator: JsonGenerator) {
            // Writes the key, then the nested page through the inherited serialize; the key name
            // differs from the property name nearBy.
            generator.writeFieldName("data")
            MiniBusNearBy.serialize(obj.nearBy, generator, true)
        }
    }
}
