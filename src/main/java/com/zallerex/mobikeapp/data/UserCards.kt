/*
 * Maps the user's card and coupon JSON object to and from UserCards using Jackson's streaming API.
 * parse walks the fields of one object and keeps each recognised value in a local that starts as
 * an empty string or false. It builds the data class once END_OBJECT is reached, and any other
 * input yields the shared empty instance. serializeFields writes the same thirteen keys back, so
 * its output can be read again by parse.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * 用户卡券信息
 */
data class UserCards(
        val cityCode: String,
        val fanciCardCount: String,
        val fanciCardExpireMessage: String,
        val monthCardHint: String,
        val walletCardAction: String,
        val walletCardActionLink: String,
        val walletCardName: String,
        val walletCardPic: String,
        val walletCardPicLink: String,
        val walletCardPromotion: String,
        val walletCardStatusOne: String,
        val walletCardTitle: String,
        val hasCard: Boolean
) : Serializable {

    companion object : f<UserCards>() {
        /**
         * Shared instance with every string empty and hasCard false; getEmpty returns it, and so
         * does parse when the input is not an object.
         */
        @JvmField val empty = UserCards("", "", "", "", "", "", "", "", "", "", "", "", false)
        override fun getEmpty() = empty
        override fun parse(jp: JsonParser): UserCards {
            // parse expects the parser to be sitting on the object's START_OBJECT; a null, scalar
            // or array goes to the else branch.
            return if (jp.currentToken == JsonToken.START_OBJECT) {
                // Each local holds its field's default, so a key absent from the JSON leaves an
                // empty string (or false for hasCard); if a key appears twice, the later value
                // wins.
                var cityCode = ""
                var fanciCardCount = ""
                var fanciCardExpireMessage = ""
                var monthCardHint = ""
                var walletCardAction = ""
                var walletCardActionLink = ""
                var walletCardName = ""
                var walletCardPic = ""
                var walletCardPicLink = ""
                var walletCardPromotion = ""
                var walletCardStatusOne = ""
                var walletCardTitle = ""
                var hasCard = false

                // The loop stops at this object's own END_OBJECT, because any nested value inside
                // it is skipped whole at the end of each pass.
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    // Step from the field name onto its value; the getters in the when read the
                    // current token.
                    jp.nextToken()
                    // getValueAsString("") returns the text of a string and the textual form of a
                    // number or boolean, so 5 becomes "5". It falls back to an empty string for
                    // null, objects and arrays. hasCard is read through intToBoolean, and any
                    // other key goes to e.a.
                    when (fieldName) {
                        "cityCode" -> cityCode = jp.getValueAsString("")
                        "fanciCardCount" -> fanciCardCount = jp.getValueAsString("")
                        "fanciCardExpireMessage" -> fanciCardExpireMessage = jp.getValueAsString("")
                        "monthCardHint" -> monthCardHint = jp.getValueAsString("")
                        "walletCardAction" -> walletCardAction = jp.getValueAsString("")
                        "walletCardActionLink" -> walletCardActionLink = jp.getValueAsString("")
                        "walletCardName" -> walletCardName = jp.getValueAsString("")
                        "walletCardPic" -> walletCardPic = jp.getValueAsString("")
                        "walletCardPicLink" -> walletCardPicLink = jp.getValueAsString("")
                        "walletCardPromotion" -> walletCardPromotion = jp.getValueAsString("")
                        "walletCardStatusOne" -> walletCardStatusOne = jp.getValueAsString("")
                        "walletCardTitle" -> walletCardTitle = jp.getValueAsString("")
                        "hasCard" -> hasCard = intToBoolean.parse(jp)
                        else -> e.a(fieldName, this)
                    }
                    // skipChildren only moves when the parser still sits on a START_OBJECT or
                    // START_ARRAY, so a nested value nobody consumed is skipped entirely; after a
                    // scalar it does nothing.
                    jp.skipChildren()
                }

                // Reached only after END_OBJECT, so the parser is left on this object's closing
                // brace for the caller.
                UserCards(
                        cityCode,
                        fanciCardCount,
                        fanciCardExpireMessage,
                        monthCardHint,
                        walletCardAction,
                        walletCardActionLink,
                        walletCardName,
                        walletCardPic,
                        walletCardPicLink,
                        walletCardPromotion,
                        walletCardStatusOne,
                        walletCardTitle,
                        hasCard
                )
            } else {
                // For an array this skips to its end, keeping the caller's stream aligned; for a
                // scalar or null it does nothing.
                jp.skipChildren()
                empty
            }
        }

        /**
         * Writes only the name-value pairs, not the enclosing braces, using the same keys that
         * parse reads.
         */
        override fun serializeFields(t: UserCards, jg: JsonGenerator) {
            jg.writeStringField("cityCode", t.cityCode)
            jg.writeStringField("fanciCardCount", t.fanciCardCount)
            jg.writeStringField("fanciCardExpireMessage", t.fanciCardExpireMessage)
            jg.writeStringField("monthCardHint", t.monthCardHint)
            jg.writeStringField("walletCardAction", t.walletCardAction)
            jg.writeStringField("walletCardActionLink", t.walletCardActionLink)
            jg.writeStringField("walletCardName", t.walletCardName)
            jg.writeStringField("walletCardPic", t.walletCardPic)
            jg.writeStringField("walletCardPicLink", t.walletCardPicLink)
            jg.writeStringField("walletCardPromotion", t.walletCardPromotion)
            jg.writeStringField("walletCardStatusOne", t.walletCardStatusOne)
            jg.writeStringField("walletCardTitle", t.walletCardTitle)

            // hasCard is written through intToBoolean, the same object parse reads it with.
            jg.writeFieldName("hasCard")
            intToBoolean.serialize(t.hasCard,jg,true)
        }
    }
}
