package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

/**
 * Server reply carrying the parking place data.
 */
data class ParkingPlaceResponse(
		val code: Int,
		val data: ParkingPlace,
		val message: String
) : Serializable {

	companion object : f<ParkingPlaceResponse>() {

		private val empty = ParkingPlaceResponse(0, ParkingPlace.getEmpty(), "")

		override fun getEmpty(): ParkingPlaceResponse {
			return empty
		}

		override fun parse(jp: JsonParser): ParkingPlaceResponse {
			if (jp.l() != JsonToken.START_OBJECT) {
				jp.j()
				return empty
			}

			var code = 0
			// Without a "data" field, the result holds the empty ParkingPlace with mode 0, not
			// null.
			var data = ParkingPlace.getEmpty()
			var message = ""

			while (jp.f() != JsonToken.END_OBJECT) {

				val fieldName = jp.s()

				jp.f()

				when (fieldName) {
					"code" -> code = jp.K()
					"data" -> data = ParkingPlace.parse(jp)
					"message" -> message = jp.a("")
					else -> e.a_4.a(fieldName, Companion)
				}

				jp.j()
			}

			return ParkingPlaceResponse(
					code = code,
					data = data,
					message = message
			)
		}

		override fun serializeFields(t: ParkingPlaceResponse, jg: JsonGenerator) {

			jg.a("code", t.code)

			jg.a("data")
			// Written as a nested object under "data".
			ParkingPlace.serialize(t.data, jg, true)

			jg.a("message", t.message)

		}
	}

}
