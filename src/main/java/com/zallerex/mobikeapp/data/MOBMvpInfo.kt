/*
 * Reads and writes a JSON object holding up to three optional nested cards, handing each card's
 * own fields to that card type's companion. parse accepts the keys in any order and builds the
 * instance once the closing brace is reached. serializeFields emits only the cards that are
 * present.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class MOBMvpInfo(val monthly_payment_card: MMonthlyPaymentCard?,
                      val test_drive_card: MTestDriveCard?,
                      val frequency_cardList: MFrequencyCardList?
):Serializable {
    companion object : f<MOBMvpInfo>(){
        override fun getEmpty() = empty
        @JvmField val empty: MOBMvpInfo = MOBMvpInfo(null,null,null)

        override fun parse(jp: JsonParser): MOBMvpInfo {
            // The parser must already sit on the object's opening token. Anything else, such as a
            // JSON null or an array, is skipped whole and yields empty.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var monthly_payment_card: MMonthlyPaymentCard? = null
            var test_drive_card: MTestDriveCard? = null
            var frequency_cardList: MFrequencyCardList? = null

            // A key absent from the input leaves its card null, and a repeated key keeps the last
            // value read.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves from the field name onto its value, where the nested parser starts
                // reading.
                jp.nextToken()

                when (fieldName) {
                    "monthly_payment_card" -> {
                        monthly_payment_card = MMonthlyPaymentCard.nullAdapter().parse(jp)
                    }
                    "test_drive_card" -> {
                        test_drive_card = MTestDriveCard.nullAdapter().parse(jp)
                    }
                    "frequency_cardList" -> {
                        frequency_cardList = MFrequencyCardList.nullAdapter().parse(jp)
                    }
                    else -> e.a(fieldName, MOBMvpInfo)
                }

                // When an unmatched key holds an object or array, this skips to its closing token
                // so the loop lands on the next field name. On a scalar it does nothing.
                jp.skipChildren()
            }

            return MOBMvpInfo(monthly_payment_card, test_drive_card, frequency_cardList)
        }

        override fun serializeFields(t: MOBMvpInfo, jg: JsonGenerator) {
            // A null card is left out rather than written as null, so parsing the output gives
            // null again for that card.
            t.monthly_payment_card?.let {
                jg.writeFieldName("monthly_payment_card")
                MMonthlyPaymentCard.serialize(it, jg, true)
            }

            t.test_drive_card?.let {
                jg.writeFieldName("test_drive_card")
                MTestDriveCard.serialize(it, jg, true)
            }

            t.frequency_cardList?.let {
                jg.writeFieldName("frequency_cardList")
                MFrequencyCardList.serialize(it, jg, true)
            }

        }

    }
}
