package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class UnlockResponse(val bikeType: BikeType,
                          val message: String,
                          val data: UnlockInfo,
                          val treasurePrize: UnlockTreasurePrizeInfo
) : Serializable {

    companion object : f<UnlockResponse>() {

        /**
         * Shared instance returned whenever the input is not an object. Its field values match the
         * defaults that parse starts from, so an empty object and a non-object give equal results.
         */
        private val emptyInfo = UnlockResponse(BikeType.CLASSIC,  "", UnlockInfo.empty, UnlockTreasurePrizeInfo.empty)

        override val empty: UnlockResponse
                get() = emptyInfo

        override fun parse(jp: JsonParser): UnlockResponse {
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }
            var bikeType = BikeType.CLASSIC
            var message = ""
            var data = UnlockInfo.empty
            var treasurePrize = UnlockTreasurePrizeInfo.empty
            while (jp.f() !== JsonToken.END_OBJECT) {
                val fieldName = jp.s()

                jp.f()

                // "object" and "data" both carry the unlock info
                when (fieldName) {
                    "object" -> data = UnlockInfo.parse(jp)
                    "data" -> data = UnlockInfo.parse(jp)
                    "prize" -> treasurePrize = UnlockTreasurePrizeInfo.parse(jp)
                    "biketype" -> bikeType = BikeType.parse(jp)
                    "message" -> message = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                jp.j()
            }
            // Fields absent from the input keep the defaults set above rather than failing.
            return UnlockResponse(bikeType, message, data, treasurePrize)
        }

        override fun serializeFields(t: UnlockResponse, jg: JsonGenerator) {
            jg.a("biketype")
            BikeType.serialize(t.bikeType, jg, true)

            jg.a("message", t.message)

            // The unlock info is written under both "object" and "data" so a reader keyed on
            // either finds it. When parsing input that has both keys, whichever comes later
            // overwrites the earlier.
            jg.a("object")
            UnlockInfo.serialize(t.data, jg, true)

            jg.a("data")
            UnlockInfo.serialize(t.data, jg, true)

            jg.a("prize")
            UnlockTreasurePrizeInfo.serialize(t.treasurePrize, jg, true)

        }
    }

}
