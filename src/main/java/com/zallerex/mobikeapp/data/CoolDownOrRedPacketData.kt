/*
 * Converts between CoolDownOrRedPacketData and a flat JSON object of bike warning fields, using
 * Jackson's streaming API. parse reads the fields in any order and keeps defaults for absent ones.
 * serializeFields writes all six back in a fixed order. CoolDownOrRedPacket.parse and
 * CoolDownOrRedPacket.serializeFields call into this companion for their data field.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class CoolDownOrRedPacketData(
    val bikeId: String,
    val needCoolDown: Boolean,
    val redPacketBike: Boolean,
    val warnCode: Int,
    val title: String,
    val message: String
) : Serializable {
    companion object : f<CoolDownOrRedPacketData>() {
        override fun getEmpty() = empty
        /**
         * Returned when the value is not an object, and reused by CoolDownOrRedPacket.empty as its
         * data.
         */
        @JvmField val empty = CoolDownOrRedPacketData("", false, false, 0, "", "")

        override fun parse(jp: JsonParser): CoolDownOrRedPacketData {
            if(jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            // Each field keeps this default if its key is absent; a repeated key keeps its last
            // value.
            var bikeId = ""
            var needCoolDown = false
            var redPacketBike = false
            var warnCode = 0
            var title = ""
            var message = ""

            while(jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves from the field name to its value; valueAsBoolean and valueAsInt give false
                // or 0 for values they cannot convert.
                jp.nextToken()
                when(fieldName) {
                    "bikeId" -> bikeId = jp.getValueAsString("")
                    "needCoolDown" -> needCoolDown = jp.valueAsBoolean
                    "redPacketBike" -> redPacketBike = jp.valueAsBoolean
                    "warnCode" -> warnCode = jp.valueAsInt
                    "title" -> title = jp.getValueAsString("")
                    "message" -> message = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return CoolDownOrRedPacketData(bikeId, needCoolDown, redPacketBike, warnCode, title, message)
        }

        override fun serializeFields(t: CoolDownOrRedPacketData, jg: JsonGenerator) {
            jg.writeStringField("bikeId", t.bikeId)
            jg.writeBooleanField("needCoolDown", t.needCoolDown)
            jg.writeBooleanField("redPacketBike", t.redPacketBike)
            jg.writeNumberField("warnCode", t.warnCode)
            jg.writeStringField("title", t.title)
            jg.writeStringField("message", t.message)
        }
    }
}
