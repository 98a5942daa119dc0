/*
 * Maps a flat JSON object to MTestDriveCard and back, in the same way as the other parsers shown.
 * Fields are read by name into defaulted locals, the value is constructed on the closing brace,
 * and every field is written out again.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class MTestDriveCard(val code: Int,
                          val money: Int,
                          val type: String,
                          val limitRidingCount: Int,
                          val ridingMoney: Int
):Serializable {
    companion object : f<MTestDriveCard>(){
        override fun getEmpty() = empty
        @JvmField val empty: MTestDriveCard = MTestDriveCard(0, 0, "", 0, 0)

        override fun parse(jp: JsonParser): MTestDriveCard {
            // Non-object tokens are skipped whole and give empty.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            // Each local starts at its empty value, so the input {"money":3,"type":"x"} yields
            // MTestDriveCard(0, 3, "x", 0, 0).
            var code = 0
            var money = 0
            var type = ""
            var limitRidingCount = 0
            var ridingMoney = 0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                when (fieldName) {
                    "code" -> code = jp.valueAsInt
                    "money" -> money = jp.valueAsInt
                    "type" -> type = jp.getValueAsString("")
                    "limitRidingCount" -> limitRidingCount = jp.valueAsInt
                    "ridingMoney" -> ridingMoney = jp.valueAsInt
                    else -> e.a(fieldName, MTestDriveCard)
                }

                // Discards the nested object or array values of unmatched keys, so the loop
                // resumes at the next key.
                jp.skipChildren()
            }

            return MTestDriveCard(code, money, type, limitRidingCount, ridingMoney)
        }

        override fun serializeFields(t: MTestDriveCard, jg: JsonGenerator) {
            // Writes all five entries unconditionally, so zeros and "" appear in the output.
            jg.writeNumberField("code", t.code)
            jg.writeNumberField("money", t.money)
            jg.writeStringField("type", t.type)
            jg.writeNumberField("limitRidingCount", t.limitRidingCount)
            jg.writeNumberField("ridingMoney", t.ridingMoney)
        }

    }
}
