package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.FieldHandler
import org.snailya.kotlinparsergenerator.ObjectParser
import java.io.Serializable

/**
 * Request payload naming a bike and a position; the property names are also the JSON keys.
 */
data class ReserveApi(
    @JvmField val bikeid: String,
    @JvmField val longitude: Double,
    @JvmField val latitude: Double) : Serializable {
    companion object : ObjectParser<ReserveApi>() {

        /**
         * Returned when the input is not an object, so callers get a value instead of null.
         */
        override val empty: ReserveApi = ReserveApi("", 0.0, 0.0)

        override fun parse(jp: JsonParser): ReserveApi {
            // Anything other than an object start yields empty rather than a partial result.
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }

            // A key missing from the JSON keeps these defaults, so a missing position reads as
            // 0.0, 0.0.
            var bikeid = ""
            var longitude = 0.0
            var latitude = 0.0

            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()

                // Keys may come in any order; unknown keys are handed to FieldHandler and never
                // fail the parse.
                when (fieldName) {
                    "longitude" -> longitude= jp.M()
                    "bikeid" -> bikeid = jp.a("")
                    "latitude" -> latitude = jp.M()
                    else -> FieldHandler.instance.handle(fieldName, ReserveApi)
                }

                jp.j()
            }

            return ReserveApi(
                bikeid= bikeid,
                longitude= longitude,
                latitude= latitude
            )
        }

        override fun serializeFields(t: ReserveApi, jg: JsonGenerator) {
            jg.a("bikeid", t.bikeid)
            jg.a("longitude", t.longitude)
            jg.a("latitude", t.latitude)
        }
    }
}
