package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.JsonAdapter
import org.snailya.kotlinparsergenerator.UnknownFieldHandler
import java.io.Serializable

/**
 * Numeric fields default to 0 and type defaults to "", so a parsed card is never null inside.
 * Absence shows only as these defaults.
 */
data class MTestDriveCard(val code: Int,
                          val money: Int,
                          val type: String,
                          val limitRidingCount: Int,
                          val ridingMoney: Int
):Serializable {
    companion object : JsonAdapter<MTestDriveCard>(){
        override val empty: MTestDriveCard = MTestDriveCard(0, 0, "", 0, 0)

        override fun parse(jp: JsonParser): MTestDriveCard {
            // For non-object input the shared empty card is returned. MOBMvpInfo then holds this
            // card, not null.
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }

            var code = 0
            var money = 0
            var type = ""
            var limitRidingCount = 0
            var ridingMoney = 0
            // Fields may arrive in any order. Repeated keys keep the last value read.
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()

                when (fieldName) {
                    "code" -> code = jp.K()
                    "money" -> money = jp.K()
                    "type" -> type = jp.getValueAsString("")
                    "limitRidingCount" -> limitRidingCount = jp.K()
                    "ridingMoney" -> ridingMoney = jp.K()
                    else -> UnknownFieldHandler.unknownFields.onUnknownField(fieldName, MTestDriveCard)
                }

                jp.j()
            }

            return MTestDriveCard(code, money, type, limitRidingCount, ridingMoney)
        }

        override fun serializeFields(t: MTestDriveCard, jg: JsonGenerator) {
            // Every field is written unconditionally, unlike the nullable cards in MOBMvpInfo.
            jg.writeNumberField("code", t.code)
            jg.writeNumberField("money", t.money)
            jg.writeStringField("type", t.type)
            jg.writeNumberField("limitRidingCount", t.limitRidingCount)
            jg.writeNumberField("ridingMoney", t.ridingMoney)
        }

    }
}
