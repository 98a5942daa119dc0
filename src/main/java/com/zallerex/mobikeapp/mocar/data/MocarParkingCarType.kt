/*
 * Describes one car type at a parking site, with its pricing, seating, picture and the list of
 * matching cars, and maps it to and from a JSON object. parse reads the scalar keys itself and
 * hands the cars value to MocarParkingCarInfo's array adapter. serializeFields mirrors this by
 * writing the cars key name and then passing the list to that same adapter.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MocarParkingCarType(
    @JvmField val carTypeId: Int,
    @JvmField val basicCharge: Double,
    @JvmField val carBrand: String,
    @JvmField val colorName: String,
    @JvmField val cars: List<MocarParkingCarInfo>,
    @JvmField val distanceCharge: Double,
    @JvmField val imgMin: String,
    @JvmField val seating: Int,
    @JvmField val insuranceFee: Double,
    @JvmField val timeCharge: Double,
    @JvmField val vehicleType: String
) : Serializable {
    companion object : f<MocarParkingCarType>() {
        override fun getEmpty(): MocarParkingCarType = empty
        /**
         * Shared default with an empty cars list; parse returns it for non-object input.
         */
        @JvmField val empty: MocarParkingCarType = MocarParkingCarType(0, 0.0, "", "", listOf(), 0.0, "", 0, 0.0, 0.0, "")

        override fun parse(jp: JsonParser): MocarParkingCarType {
            // Anything other than an object is skipped and read as the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var basicCharge: Double = 0.0
            var colorName: String = ""
            var carBrand: String = ""
            // Starts as an empty list, so a missing cars key gives an empty list.
            var cars: List<MocarParkingCarInfo> = listOf()
            var vehicleType: String = ""
            var distanceCharge: Double = 0.0
            var carTypeId: Int = 0
            var imgMin: String = ""
            var timeCharge: Double = 0.0
            var seating: Int = 0
            var insuranceFee: Double = 0.0
            // Key order is free. Absent keys keep the defaults above, and a later duplicate
            // overwrites an earlier one.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "carTypeId" -> carTypeId = jp.valueAsInt
                    "basicCharge" -> basicCharge = jp.valueAsDouble
                    "carBrand" -> carBrand = jp.getValueAsString("")
                    "colorName" -> colorName = jp.getValueAsString("")
                    "cars" -> cars = MocarParkingCarInfo.arrayAdapter().parse(jp)
                    "distanceCharge" -> distanceCharge = jp.valueAsDouble
                    "imgMin" -> imgMin = jp.getValueAsString("")
                    "seating" -> seating = jp.valueAsInt
                    "insuranceFee" -> insuranceFee = jp.valueAsDouble
                    "timeCharge" -> timeCharge = jp.valueAsDouble
                    "vehicleType" -> vehicleType = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                // Steps over an object or array opened on the current token, such as a nested
                // value under an unknown key; after scalar values it does nothing.
                jp.skipChildren()
            }
            // Positional arguments follow the constructor order, not the order in which the locals
            // are declared.
            return MocarParkingCarType(carTypeId, basicCharge, carBrand, colorName, cars, distanceCharge, imgMin, seating, insuranceFee, timeCharge, vehicleType)
        }

        /**
         * No braces are written; jg must be inside an object the caller has opened.
         */
        override fun serializeFields(t: MocarParkingCarType, jg: JsonGenerator) {
            jg.writeNumberField("carTypeId", t.carTypeId)
            jg.writeNumberField("basicCharge", t.basicCharge)
            jg.writeStringField("carBrand", t.carBrand)
            jg.writeStringField("colorName", t.colorName)
            // The key is written here and the array value by the adapter call below, so these two
            // lines must stay together and in this order.
            jg.writeFieldName("cars")
            MocarParkingCarInfo.arrayAdapter().serialize(t.cars, jg, true)
            jg.writeNumberField("distanceCharge", t.distanceCharge)
            jg.writeStringField("imgMin", t.imgMin)
            jg.writeNumberField("seating", t.seating)
            jg.writeNumberField("insuranceFee", t.insuranceFee)
            jg.writeNumberField("timeCharge", t.timeCharge)
            jg.writeStringField("vehicleType", t.vehicleType)
        }
    }
}
