/*
 * Describes one car at a parking site: battery energy, endurance mileage, id and plate. It reads
 * and writes the car as a JSON object with Jackson's streaming parser and generator, using the
 * same four keys both ways.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MocarParkingCarInfo(
    @JvmField val bmsRemainingEnergy: Int,
    @JvmField val bmsEnduranceMileage: Int,
    @JvmField val carId: String,
    @JvmField val plateNumber: String
) : Serializable {
    companion object : f<MocarParkingCarInfo>() {
        override fun getEmpty(): MocarParkingCarInfo = empty
        /**
         * Zero numbers and blank strings; returned by parse for any non-object value, and equal to
         * the result of parsing {}.
         */
        @JvmField val empty: MocarParkingCarInfo = MocarParkingCarInfo(0, 0, "", "")

        override fun parse(jp: JsonParser): MocarParkingCarInfo {
            // Anything other than an object is skipped and read as the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var bmsRemainingEnergy: Int = 0
            var bmsEnduranceMileage: Int = 0
            var carId: String = ""
            var plateNumber: String = ""
            // Runs from the opening token to the matching close. A key that does not appear keeps
            // its zero or blank default, and a repeated key keeps the last value.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "bmsRemainingEnergy" -> bmsRemainingEnergy = jp.valueAsInt
                    "bmsEnduranceMileage" -> bmsEnduranceMileage = jp.valueAsInt
                    "carId" -> carId = jp.getValueAsString("")
                    "plateNumber" -> plateNumber = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                // Without this, an object or array under an unknown key would be read token by
                // token as if its contents were fields of this car.
                jp.skipChildren()
            }
            return MocarParkingCarInfo(bmsRemainingEnergy, bmsEnduranceMileage, carId, plateNumber)
        }

        /**
         * Only pairs are written, so the enclosing object must be opened and closed by the caller.
         */
        override fun serializeFields(t: MocarParkingCarInfo, jg: JsonGenerator) {
            jg.writeNumberField("bmsRemainingEnergy", t.bmsRemainingEnergy)
            jg.writeNumberField("bmsEnduranceMileage", t.bmsEnduranceMileage)
            jg.writeStringField("carId", t.carId)
            jg.writeStringField("plateNumber", t.plateNumber)
        }
    }
}
