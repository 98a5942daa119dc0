/*
 * Decodes and encodes a parking result: a list of BikeParkingInfo records plus the
 * isCanParkingOpen flag, using Jackson streaming. parse sends fencingList to the BikeParkingInfo
 * array adapter and reads the flag directly. serializeFields writes the same two fields in that
 * order.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.IOException
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class BikeParkingResultInfo(
    @JvmField val fencingList: List<BikeParkingInfo>,
    @JvmField val isCanParkingOpen: Boolean
) : Serializable {

    companion object : f<BikeParkingResultInfo>() {

        @JvmField val empty: BikeParkingResultInfo =
            BikeParkingResultInfo(listOf(), false)

        override fun getEmpty(): BikeParkingResultInfo = empty

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): BikeParkingResultInfo {

            if (JsonToken.START_OBJECT != jp.currentToken) {
                jp.skipChildren()
                return empty
            }

            // Absent fields keep these defaults, so {} parses to a value equal to empty.
            var fencingList: List<BikeParkingInfo> = listOf()
            var isCanParkingOpen: Boolean = false
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                // Field order in the JSON does not matter. A repeated name overwrites the earlier
                // value, and any other name goes to e.a.a.
                when (fieldName) {
                    "fencingList" -> fencingList = BikeParkingInfo.arrayAdapter().parse(jp)
                    "isCanParkingOpen" -> isCanParkingOpen = jp.valueAsBoolean
                    else -> e.a.a(fieldName, this)
                }

                // This keeps the loop on field names by skipping an object or array that was left
                // unread.
                jp.skipChildren()
            }

            return BikeParkingResultInfo(
                fencingList = fencingList,
                isCanParkingOpen = isCanParkingOpen
            )
        }

        @Throws(IOException::class)
        override fun serializeFields(t: BikeParkingResultInfo, jg: JsonGenerator) {
            jg.writeFieldName("fencingList")
            BikeParkingInfo.arrayAdapter().serialize(t.fencingList, jg, true)
            jg.writeBooleanField("isCanParkingOpen", t.isCanParkingOpen)
        }

    }
}
