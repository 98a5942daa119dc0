package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class EScooterEndInfo(
    val orderId: String,
    val startTime: Long,
    val endTime: Long,
    val showOrderPage: Int,
    val bikeId: String,
    val bikeType: Int
): Serializable {

    companion object : f<EScooterEndInfo>() {
        /**
         * Zero and empty-string defaults; any field absent from the JSON keeps its value here.
         */
        override val empty: EScooterEndInfo = EScooterEndInfo("", 0L,0L, 0, "", 0)

        override fun parse(jp: JsonParser): EScooterEndInfo {
            if(jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }

            var orderId = ""
            var startTime = 0L
            var endTime = 0L
            var showOrderPage = 0
            var bikeId = ""
            var bikeType = 0
            // Fields may come in any order and repeat; a repeated key overwrites the earlier
            // value.
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "orderId" -> orderId = jp.getValueAsString("")
                    "startTime" -> startTime = jp.L()
                    "endTime" -> endTime = jp.L()
                    "showOrderPage" -> showOrderPage = jp.K()
                    "bikeId" -> bikeId = jp.getValueAsString("")
                    "bikeType" -> bikeType = jp.K()
                    // report a field this parser does not know
                    else -> e.a(fieldName, this)
                }
                // Skips the rest of the current value, so a nested object under an unknown key is
                // passed over whole.
                jp.j()
            }

            return EScooterEndInfo(orderId, startTime, endTime, showOrderPage, bikeId, bikeType)
        }

        override fun serializeFields(t: EScooterEndInfo, jg: JsonGenerator) {
            // Writes the same key names parse reads, so a serialize then parse round trip gives an
            // equal object.
            jg.a("orderId", t.orderId)
            jg.a("startTime", t.startTime)
            jg.a("endTime", t.endTime)
            jg.a("showOrderPage", t.showOrderPage)
            jg.a("bikeId", t.bikeId)
            jg.a("bikeType", t.bikeType)
        }

    }

}
