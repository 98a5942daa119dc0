/*
 * Holds a total and a list of parking locations, and converts them to and from JSON with Jackson's
 * streaming parser and generator. In the companion, parse walks one JSON object key by key and
 * falls back to defaults for missing keys. serializeFields writes the same two keys, with no
 * object start or end tokens.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.IOException
import java.io.Serializable

data class MocarParkingPlace(
    @JvmField val total: Int,
    @JvmField val list: List<MocarParkingLocation>
) : Serializable {
    companion object : f<MocarParkingPlace>() {
        private val empty = MocarParkingPlace(0, listOf())

        override fun getEmpty() = empty

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): MocarParkingPlace {
            // A null, array or scalar token here is skipped whole, and the shared empty instance
            // is returned in its place.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var total = 0
            var list = listOf<MocarParkingLocation>()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "total" -> total = jp.valueAsInt
                    "list" -> list = MocarParkingLocation.arrayAdapter().parse(jp)
                    // field this type does not know
                    else -> e.a(fieldName, this)
                }
                // After a scalar value this does nothing. After an object or array under an
                // unknown key, it skips that whole value so the next nextToken lands on a key.
                jp.skipChildren()
            }
            return MocarParkingPlace(total, list)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: MocarParkingPlace, jg: JsonGenerator) {
            jg.writeNumberField("total", t.total)
            jg.writeFieldName("list")
            MocarParkingLocation.arrayAdapter().serialize(t.list, jg, true)
        }
    }

}
