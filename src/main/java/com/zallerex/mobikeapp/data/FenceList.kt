/*
 * Groups fence entries into operation, parking and no-parking zones and maps them to and from
 * JSON. Each zone is an array handled by SpockFenceInfo's array adapter. Parsing accepts the three
 * keys in any order and keeps the last value for a repeated key. Serialization writes the keys in
 * the constructor's order.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.IOException
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class FenceList(
    @JvmField val operationZone: List<SpockFenceInfo>,
    @JvmField val parkingZone: List<SpockFenceInfo>,
    @JvmField val nonParkingZone: List<SpockFenceInfo>
) : Serializable
{
    // Reads and writes FenceList as a JSON object; unknown fields go to the library's handler
    companion object : f<FenceList>() {
        override fun getEmpty() = empty
        @JvmField val empty: FenceList = FenceList(emptyList(), emptyList(), emptyList())

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): FenceList {
            // Anything but an object yields empty, with all three zones as empty lists.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // A zone missing from the input stays an empty list rather than null, so callers can
            // iterate every zone without checks.
            var operationZone: List<SpockFenceInfo> = emptyList()
            var parkingZone: List<SpockFenceInfo> = emptyList()
            var nonParkingZone: List<SpockFenceInfo> = emptyList()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "operationZone" -> operationZone = SpockFenceInfo.arrayAdapter().parse(jp)
                    "nonParkingZone" -> nonParkingZone = SpockFenceInfo.arrayAdapter().parse(jp)
                    "parkingZone" -> parkingZone = SpockFenceInfo.arrayAdapter().parse(jp)
                    else -> e.a.a(fieldName, FenceList)
                }
                // After a zone array has been parsed this has no effect, but for an unrecognized
                // key with an object or array value it skips that value whole.
                jp.skipChildren()
            }
            return FenceList(operationZone, parkingZone, nonParkingZone)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: FenceList, jg: JsonGenerator) {
            // Only field entries are written; nothing in this method opens or closes the enclosing
            // object.
            jg.writeFieldName("operationZone")
            SpockFenceInfo.arrayAdapter().serialize(t.operationZone, jg, true)
            jg.writeFieldName("parkingZone")
            SpockFenceInfo.arrayAdapter().serialize(t.parkingZone, jg, true)
            jg.writeFieldName("nonParkingZone")
            SpockFenceInfo.arrayAdapter().serialize(t.nonParkingZone, jg, true)
        }
    }
}
