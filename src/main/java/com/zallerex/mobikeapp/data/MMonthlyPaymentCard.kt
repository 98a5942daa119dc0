/*
 * Holds a monthly payment card's code, amount and text fields, and converts it to and from JSON
 * with Jackson's streaming API. serializeFields writes the seven values as fields into an object
 * the caller has already opened, and parse rebuilds a card from a parser positioned on
 * START_OBJECT, accepting keys in any order. Keys missing from the input keep 0 or an empty
 * string, so a partial object still yields a complete card.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class MMonthlyPaymentCard(
    val code: Int,
    val money: Int,
    val content2: String,
    val content1: String,
    val title: String,
    val message: String,
    val type: String
) : Serializable {

    companion object : f<MMonthlyPaymentCard>() {
        override fun serializeFields(card: MMonthlyPaymentCard, jg: JsonGenerator) {
            jg.writeNumberField("code", card.code)
            jg.writeNumberField("money", card.money)
            jg.writeStringField("content2", card.content2)
            jg.writeStringField("content1", card.content1)
            jg.writeStringField("title", card.title)
            jg.writeStringField("message", card.message)
            jg.writeStringField("type", card.type)
        }

        /**
         * A single shared instance of zeros and empty strings, built once and handed out by
         * getEmpty instead of a new object per call.
         */
        private val emptyCard = MMonthlyPaymentCard(0, 0, "", "", "", "", "")

        override fun getEmpty(): MMonthlyPaymentCard
             = emptyCard

        override fun parse(jp: JsonParser): MMonthlyPaymentCard {
            // Any non-object value makes parse return `empty` at once; skipChildren consumes a
            // whole array here, while a scalar or null has nothing to skip.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var code = 0
            var money = 0
            var content2 = ""
            var content1 = ""
            var title = ""
            var message = ""
            var type = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves from the key onto its value, so the branches below read the value token,
                // not the name.
                jp.nextToken()
                when (fieldName) {
                    "code" -> code = jp.valueAsInt
                    "money" -> money = jp.valueAsInt
                    "title" -> title = jp.getValueAsString("")
                    "message" -> message = jp.getValueAsString("")
                    "type" -> type = jp.getValueAsString("")
                    "content2" -> content2 = jp.getValueAsString("")
                    "content1" -> content1 = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                // Skips a nested value whole, e.g. the object in {"code":1,"extra":{"a":2}}, so
                // the next nextToken lands on a key at this depth.
                jp.skipChildren()
            }
            return MMonthlyPaymentCard(code, money, content2, content1, title, message, type)
        }
    }
}
