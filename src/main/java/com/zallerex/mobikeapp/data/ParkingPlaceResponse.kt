/*
 * Wraps a ParkingPlace with a numeric code and a message, reading and writing the keys "code",
 * "data" and "message" through Jackson. The nested "data" object goes to ParkingPlace's own parse
 * and serialize.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class ParkingPlaceResponse(
		val code: Int,
		val data: ParkingPlace,
		val message: String
) : Serializable {

	companion object : f<ParkingPlaceResponse>() {

		/**
		 * A response with no "data" key, or with a non-object value there, carries
		 * ParkingPlace.empty, whose mode 0 makes isDefault true.
		 */
		@JvmField val empty = ParkingPlaceResponse(0, ParkingPlace.getEmpty(), "")

		override fun getEmpty(): ParkingPlaceResponse {
			return empty
		}

		override fun parse(jp: JsonParser): ParkingPlaceResponse {
			// A non-object value, such as a bare string or an array, is skipped and answered with
			// empty instead of raising an error.
			if (jp.currentToken != JsonToken.START_OBJECT) {
				jp.skipChildren()
				return empty
			}

			var code = 0
			var data = ParkingPlace.getEmpty()
			var message = ""

			while (jp.nextToken() != JsonToken.END_OBJECT) {

				val fieldName = jp.currentName

				jp.nextToken()

				when (fieldName) {
					"code" -> code = jp.valueAsInt
					"data" -> data = ParkingPlace.parse(jp)
					"message" -> message = jp.getValueAsString("")
					else -> e.a(fieldName, Companion)
				}

				jp.skipChildren()
			}

			return ParkingPlaceResponse(
					code = code,
					data = data,
					message = message
			)
		}

		override fun serializeFields(t: ParkingPlaceResponse, jg: JsonGenerator) {

			jg.writeNumberField("code", t.code)

			jg.writeFieldName("data")
			ParkingPlace.serialize(t.data, jg, true)

			jg.writeStringField("message", t.message)

		}
	}

}
