package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import java.io.Serializable
import org.snailya.kotlinparsergenerator.ObjectParser
import org.snailya.kotlinparsergenerator.UnknownFields

/**
 * latitude and longitude are private, so outside code reads position only through location. The
 * companion still reaches them to serialize.
 */
data class RedPacketAreaInfo(
        private val latitude: Double,

        private val longitude: Double,

        @JvmField val radius: Int,

        @JvmField val amount: Int,

        @JvmField val type: Int
) : NearbyItem, Serializable {

    /**
     * Computed once at construction using whatever provider is current then; it is neither parsed
     * nor serialized. Being outside the constructor, it is also left out of equals, hashCode and
     * copy.
     */
    override val location = Location(latitude, longitude, LocationServices.locationProvider2.currentProvider)

    companion object : ObjectParser<RedPacketAreaInfo>() {
        // For non-object input the area sits at 0.0, 0.0 with radius 0, so callers should not
        // treat empty as a real position.
        override val empty = RedPacketAreaInfo(0.0, 0.0, 0, 0, 0)

        override fun parse(jp: JsonParser): RedPacketAreaInfo {
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }

            var latitude = 0.0

            var longitude = 0.0

            var radius = 0

            var amount = 0

            var type = 0

            while (jp.f() != JsonToken.END_OBJECT) {
                var curName = jp.s()

                jp.f()

                when (curName) {
                    "latitude" -> latitude = jp.M()

                    "longitude" -> longitude = jp.M()

                    "radius" -> radius = jp.K()

                    "amount" -> amount = jp.K()

                    "type" -> type = jp.K()

                    else -> {
                        // Unknown keys go to UnknownFields.skipField instead of aborting the
                        // parse.
                        UnknownFields.skipField(curName, this)
                    }
                }
                jp.j()
            }

            return RedPacketAreaInfo(latitude, longitude, radius, amount, type)
        }

        override fun serializeFields(t: RedPacketAreaInfo, jg: JsonGenerator) {
            // Writes the raw coordinates, not location, so the provider captured at construction
            // is not kept across a round trip.
            jg.writeNumberField("latitude", t.latitude)

            jg.writeNumberField("longitude", t.longitude)

            jg.writeNumberField("radius", t.radius)

            jg.writeNumberField("amount", t.amount)

            jg.writeNumberField("type", t.type)

        }

    }
}
