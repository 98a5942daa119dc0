/*
 * Wraps a MocarParkingPlace under a "data" key and reads or writes that envelope with Jackson
 * streaming. The inner value is left to MocarParkingPlace's own parse and serialize.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class MocarParkingLocations(
    val data: MocarParkingPlace
) : Serializable {


    companion object : f<MocarParkingLocations>() {

        override fun getEmpty(): MocarParkingLocations {
            return empty
        }

        override fun parse(parser: JsonParser): MocarParkingLocations {
            return parseValue(parser)
        }

        override fun serializeFields(t: MocarParkingLocations, jg: JsonGenerator) {
            writeFields(t, jg)
        }

        private val empty: MocarParkingLocations = MocarParkingLocations(
            MocarParkingPlace.getEmpty()
        )

        fun defaultValue(): MocarParkingLocations {
            return this.empty
        }

        fun parseValue(jp: JsonParser): MocarParkingLocations {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return defaultValue()
            }

            // Starts from MocarParkingPlace.getEmpty(), so a response without a "data" key yields
            // that empty place.
            var data: MocarParkingPlace = MocarParkingPlace.getEmpty()

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                when (fieldName) {
                    "data" -> data = MocarParkingPlace.parse(jp)
                    else -> e.a.a(fieldName, this)
                }

                // For any key other than "data", after it is passed to e.a.a, its object or array
                // contents are skipped here so the next pass starts on a field name.
                jp.skipChildren()
            }

            return MocarParkingLocations(data)
        }

        protected fun writeFields(t: MocarParkingLocations, jg: JsonGenerator) {
            jg.writeFieldName("data")
            MocarParkingPlace.serialize(t.data, jg, true)
        }
    }

}
