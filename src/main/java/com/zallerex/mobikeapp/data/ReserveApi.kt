/*
 * Holds a bike id and a longitude/latitude pair and converts it to and from a JSON object through
 * Jackson's streaming API. parse reads one object into locals and builds the instance at the end.
 * serializeFields writes the same three keys, so its output parses back.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class ReserveApi(
    @JvmField val bikeid: String,
    @JvmField val longitude: Double,
    @JvmField val latitude: Double) : Serializable {
    companion object : f<ReserveApi>() {
        override fun getEmpty() = empty

        @JvmField val empty: ReserveApi = ReserveApi("", 0.0, 0.0)

        override fun parse(jp: JsonParser): ReserveApi {
            // Anything but an object is skipped whole and yields the shared empty instance.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var bikeid = ""
            var longitude = 0.0
            var latitude = 0.0

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                when (fieldName) {
                    "longitude" -> longitude= jp.valueAsDouble
                    "bikeid" -> bikeid = jp.getValueAsString("")
                    "latitude" -> latitude = jp.valueAsDouble
                    else -> e.a(fieldName, ReserveApi)
                }

                // Skips an array or object value left unread, such as one under an unknown key, so
                // the next nextToken lands on a field name.
                jp.skipChildren()
            }

            return ReserveApi(
                bikeid= bikeid,
                longitude= longitude,
                latitude= latitude
            )
        }

        override fun serializeFields(t: ReserveApi, jg: JsonGenerator) {
            jg.writeStringField("bikeid", t.bikeid)
            jg.writeNumberField("longitude", t.longitude)
            jg.writeNumberField("latitude", t.latitude)
        }
    }
}
