/*
 * Wraps a list of MFrequencyCard records together with a code, a type, a riding-count limit and a
 * money amount, and converts it to and from JSON. The nested card array is handed to an adapter
 * chain built from MFrequencyCard's companion. The other keys are read and written inline in one
 * pass, as in the card class itself.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MFrequencyCardList(
    @JvmField val cardList: List<MFrequencyCard>,
    @JvmField val code: Int,
    @JvmField val type: String,
    @JvmField val limitRidingCount: Int,
    @JvmField val ridingMoney: Int
) : Serializable {
    companion object : f<MFrequencyCardList>() {
        override fun getEmpty() = empty
        /**
         * Non-object input gives this instance, whose card list is empty.
         */
        @JvmField val empty =
            MFrequencyCardList(listOf(), 0, "", 0, 0)

        override fun parse(jp: JsonParser): MFrequencyCardList {
            // Starts as an empty list, so an object lacking cardList still yields a non-null,
            // empty list.
            var cardList: List<MFrequencyCard> = listOf()
            var code: Int = 0
            var type: String = ""
            var limitRidingCount: Int = 0
            var ridingMoney: Int = 0

            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            while ((jp.nextToken()) != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                when (fieldName) {

                    "cardList" -> cardList = MFrequencyCard.nullAdapter().arrayAdapter().parse(jp)
                    "code" -> code = jp.valueAsInt
                    "type" -> type = jp.getValueAsString("")
                    "limitRidingCount" -> limitRidingCount = jp.valueAsInt
                    "ridingMoney" -> ridingMoney = jp.valueAsInt
                    else -> e.a.a(fieldName, Companion)

                }

                // Skips an object or array value left unread, for instance under an unknown key.
                // After a scalar it does nothing.
                jp.skipChildren()
            }

            return MFrequencyCardList(
                cardList,
                code,
                type,
                limitRidingCount,
                ridingMoney

            )

        }

        override fun serializeFields(t: MFrequencyCardList, jg: JsonGenerator) {
            // The key is written on its own because the array value comes from the adapter rather
            // than from a writeXField helper.
            jg.writeFieldName("cardList")
            MFrequencyCard.nullAdapter().arrayAdapter().serialize(t.cardList, jg, true)
            jg.writeNumberField("code", t.code)
            jg.writeStringField("type", t.type)
            jg.writeNumberField("limitRidingCount", t.limitRidingCount)
            jg.writeNumberField("ridingMoney", t.ridingMoney)
        }
    }
}
