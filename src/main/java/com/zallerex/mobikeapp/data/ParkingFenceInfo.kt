/*
 * Holds a parking fence as a centre-point string and a list of boundary locations, and serves the
 * centre as its NearbyItem location. The companion reads the object field by field from a Jackson
 * token stream and writes the same two keys back, passing the geoJson list to fencePolygon in both
 * directions.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class ParkingFenceInfo(
		val centerPoint: String,
		val geoJson: List<Location>
) : NearbyItem, Serializable {

	/**
	 * Declared in the class body, so data-class equals, copy and toString ignore it, and neither
	 * parse nor serializeFields touches it.
	 */
	var fenceType = 0

	override fun getLocation(): Location = nearbyLocation
	/**
	 * Computed once, on the first getLocation call, so the coordinate type is read from the
	 * location provider at that moment and not again.
	 */
	private val nearbyLocation: Location by lazy {
		// The centre point is read as "lat,lng": index 1 is the longitude, index 0 the latitude.
		// With "39.9,116.4" this gives lng 116.4, lat 39.9. A missing or non-numeric part, as on
		// the empty instance, reads as 0.0.
		val lng = centerPoint.split(",").getOrNull(1)?.trim()?.toDoubleOrNull() ?: 0.0
		val lat = centerPoint.split(",").getOrNull(0)?.trim()?.toDoubleOrNull() ?: 0.0
		// Location takes the longitude before the latitude here.
		Location(
				lng,
				lat,
				LocationServices.locationProvider.coordinateType
		)
	}

	companion object : f<ParkingFenceInfo>(){

		@JvmField val empty = ParkingFenceInfo("", emptyList())

		override fun getEmpty(): ParkingFenceInfo {
			return empty
		}

		override fun parse(jp: JsonParser): ParkingFenceInfo {
			if (jp.currentToken != JsonToken.START_OBJECT) {
				jp.skipChildren()
				return empty
			}

			var centerPoint = ""
			var geoJson = emptyList<Location>()

			while (jp.nextToken() != JsonToken.END_OBJECT) {

				val fieldName = jp.currentName

				jp.nextToken()

				when (fieldName) {
					"centerPoint" -> centerPoint = jp.getValueAsString("")
					"geoJson" -> geoJson = fencePolygon.parse(jp)
					else -> e.a(fieldName, Companion)
				}

				jp.skipChildren()
			}

			return ParkingFenceInfo(
					centerPoint = centerPoint,
					geoJson = geoJson
			)
		}

		override fun serializeFields(t: ParkingFenceInfo, jg: JsonGenerator) {

			jg.writeStringField("centerPoint", t.centerPoint)
			jg.writeFieldName("geoJson")
			fencePolygon.serialize(t.geoJson, jg, true)

		}
	}

}
