/*
 * Holds the open-city payload as one "data" field and converts it to and from JSON with Jackson's
 * streaming API. parse reads key by key until END_OBJECT and passes the "data" value to
 * MocarOpenCityResponse.parse. When the input is not an object it returns the shared empty value,
 * whose data is MocarOpenCityResponse.empty.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

@JsonType
data class MocarOpenCities(
    val data: MocarOpenCityResponse
) : Serializable {
    companion object: f<MocarOpenCities>() {
        private val empty: MocarOpenCities = MocarOpenCities(MocarOpenCityResponse.empty)
        override fun getEmpty() = empty

        override fun parse(jp: JsonParser): MocarOpenCities {
            // Anything that is not an object yields the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var data = MocarOpenCityResponse.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves from the FIELD_NAME token onto its value, which is where
                // MocarOpenCityResponse.parse expects to start, since it checks for START_OBJECT
                // first.
                jp.nextToken()
                when (fieldName) {
                    "data" -> data = MocarOpenCityResponse.parse(jp)
                    else -> e.a(fieldName, MocarOpenCities)
                }
                jp.skipChildren()
            }
            return MocarOpenCities(data)
        }

        override fun serializeFields(t: MocarOpenCities, jg: JsonGenerator) {
            jg.writeFieldName("data")
            MocarOpenCityResponse.serialize(t.data, jg, true)
        }
    }
}
