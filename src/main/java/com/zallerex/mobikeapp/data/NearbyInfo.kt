/*
 * Holds the nearby results (bikes, mpl entries, red packet areas and two flags) and converts them
 * to and from JSON with Jackson's streaming parser and generator. The companion, which extends f,
 * reads one JSON object in parse and writes the same keys in serializeFields, so its output reads
 * back equal. Lists go through each element type's arrayAdapter(), and hasRedPacket goes through
 * intToBoolean in both directions.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.IOException
import java.io.Serializable

data class NearbyInfo(
    val bikes: List<BikeInfo>,
    val mpls: List<MplInfo>,
    val redPacketAreas: List<RedPacketAreaInfo>,
    val isAutoZoom: Boolean,
    val hasRedPacket: Boolean
) : Serializable {

    /**
     * The no-arg constructor sets isAutoZoom to true, whereas empty has false, so NearbyInfo() is
     * not equal to empty.
     */
    constructor() : this(emptyList(), emptyList(), emptyList(), true, false)

    companion object : f<NearbyInfo>() {
        override fun getEmpty() = empty

        @JvmField val empty = NearbyInfo(emptyList(), emptyList(), emptyList(), false, false)

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): NearbyInfo {
            // anything but an object is skipped and read as the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Absent keys keep these defaults: {"isAutoZoom":true} gives three empty lists,
            // isAutoZoom true and hasRedPacket false.
            var bikes: List<BikeInfo> = emptyList()
            var mpls: List<MplInfo> = emptyList()
            var redPacketAreas: List<RedPacketAreaInfo> = emptyList()
            var isAutoZoom = false
            var hasRedPacket = false
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // The JSON keys are singular ("bike", "mpl", "redpacketArea"). A key that appears
                // twice overwrites the earlier value, so the last one wins.
                when (fieldName) {
                    "hasRedPacket" -> hasRedPacket = intToBoolean.parse(jp)
                    "mpl" -> mpls = MplInfo.arrayAdapter().parse(jp)
                    "bike" -> bikes = BikeInfo.arrayAdapter().parse(jp)
                    "isAutoZoom" -> isAutoZoom = jp.valueAsBoolean
                    "redpacketArea" -> redPacketAreas = RedPacketAreaInfo.arrayAdapter().parse(jp)
                    else -> e.a(fieldName, NearbyInfo)
                }
                // skipChildren acts only on a start-of-object or start-of-array token. It jumps
                // over a nested value left unread, such as one under an unknown key, so the next
                // nextToken lands on this object's next field name.
                jp.skipChildren()
            }
            return NearbyInfo(bikes, mpls, redPacketAreas, isAutoZoom, hasRedPacket)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: NearbyInfo, jg: JsonGenerator) {
            jg.writeFieldName("bike")
            BikeInfo.arrayAdapter().serialize(t.bikes, jg, true)
            jg.writeFieldName("mpl")
            MplInfo.arrayAdapter().serialize(t.mpls, jg, true)
            jg.writeFieldName("redpacketArea")
            RedPacketAreaInfo.arrayAdapter().serialize(t.redPacketAreas, jg, true)
            jg.writeBooleanField("isAutoZoom", t.isAutoZoom)
            jg.writeFieldName("hasRedPacket")
            intToBoolean.serialize(t.hasRedPacket, jg, true)
        }
    }
}
