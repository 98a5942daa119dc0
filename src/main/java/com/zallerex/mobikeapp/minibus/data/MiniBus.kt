/*
 * Reads and writes a minibus's vehicle details as a JSON object through a hand-written Jackson
 * streaming parser in the companion. parse walks the object field by field and keeps a default for
 * each field that is absent. serializeFields writes the same five names back, so a value that is
 * written and read again comes out equal.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.IOException
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MiniBus(
        @JvmField val vehicleNumber: String,
        @JvmField val vehicleBrand: String,
        @JvmField val vehicleColor: String,
        @JvmField val vehicleImage: String,
        @JvmField val totalSeats: Int
) : Serializable {
    companion object : f<MiniBus>() {
        /**
         * One shared instance backs every getEmpty call, including the fallback in parse.
         */
        private val empty = MiniBus("", "", "", "", 0)

        override fun getEmpty(): MiniBus {
            return empty
        }

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): MiniBus {
            // Not a JSON object: fall back to the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                // On an array this moves past the whole array, so the caller's stream resumes
                // after it; on a scalar or null it does nothing.
                jp.skipChildren()
                return getEmpty()
            }
            var vehicleNumber: String = ""
            var vehicleBrand: String = ""
            var vehicleColor: String = ""
            var vehicleImage: String = ""
            var totalSeats: Int = 0
            // Each pass starts on a FIELD_NAME; if a name repeats, the later value overwrites the
            // earlier one.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // Fields missing from the JSON keep their defaults. totalSeats accepts a numeric
                // string, so "12" gives 12, while "abc" or an object gives 0.
                when (fieldName) {
                    "vehicleNumber" -> vehicleNumber = jp.getValueAsString("")
                    "vehicleBrand" -> vehicleBrand = jp.getValueAsString("")
                    "vehicleColor" -> vehicleColor = jp.getValueAsString("")
                    "vehicleImage" -> vehicleImage = jp.getValueAsString("")
                    "totalSeats" -> totalSeats = jp.valueAsInt
                    // Unknown field
                    else -> e.a(fieldName, MiniBus)
                }
                // If the value was an object or array that was not read, this jumps to its end so
                // the next nextToken lands on the following field name.
                jp.skipChildren()
            }
            return MiniBus(vehicleNumber, vehicleBrand, vehicleColor, vehicleImage, totalSeats)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: MiniBus, jg: JsonGenerator) {
            jg.writeStringField("vehicleNumber", t.vehicleNumber)
            jg.writeStringField("vehicleBrand", t.vehicleBrand)
            jg.writeStringField("vehicleColor", t.vehicleColor)
            jg.writeStringField("vehicleImage", t.vehicleImage)
            // Every field is written, even empty strings and zero seats; no object start or end is
            // written here.
            jg.writeNumberField("totalSeats", t.totalSeats)
        }
    }
}
