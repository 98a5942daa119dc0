/*
 * Converts a registration record between JSON and the immutable RegisterInfo data class using
 * Jackson's streaming parser and generator. The companion extends f and supplies a shared default
 * instance. Its parse method reads one JSON object token by token into local variables and builds
 * the record once, at the closing brace. serializeFields writes back the same keys that parse
 * reads. Several keys differ from the property names: progress, username, idCode and comment.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class RegisterInfo(
    val country: CountryEnum,
    val currency: CurrencyEnum,
    val stripePublicKey: String,
    val requestedDeposit: Int,
    val minAge: Int,
    val needCollectConsent: Boolean,
    val registerProgress: Int,
    val chineseIdName: String?,
    val chineseId: String?,
    val verifyComment: String?,
    val needSelectCountry: Boolean,
    val passwordstate: Int,
    val email: String
) : Serializable {

    companion object : f<RegisterInfo>() {

        /**
         * This shared default is returned for non-object input. Its values match the starting
         * values in parse, so parsing an object with no known keys produces an equal record.
         */
        @JvmField val empty = RegisterInfo(
            CountryEnum.China, CurrencyEnum.RMB, "",
            0, 0, false, 0,
            null, null, null, false, 0, ""
        )

        override fun getEmpty(): RegisterInfo {
            return empty
        }

        override fun parse(jp: JsonParser): RegisterInfo {
            // parse expects the parser to sit on the object's opening brace. On any other token,
            // skipChildren steps over an array (a scalar needs no skipping), and callers get the
            // empty record instead of null.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }

            // Each local starts at the same value as in empty and keeps it if its key is absent.
            var country: CountryEnum = CountryEnum.China
            var currency: CurrencyEnum = CurrencyEnum.RMB
            var stripePublicKey = ""
            var requestedDeposit = 0
            var minAge = 0
            var needCollectConsent = false
            var registerProgress = 0
            var chineseIdName: String? = null
            var chineseId: String? = null
            var verifyComment: String? = null
            var needSelectCountry = false
            var passwordState = 0
            var email = ""

            // Each pass reads a key, moves to its value, stores the value, then skips any
            // unconsumed nested content. The loop therefore stops on this object's own closing
            // brace.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // Jackson's valueAs accessors fall back to 0, false or the given empty string when
                // a value can't be converted. For example, "minAge": null yields 0.
                when (fieldName) {
                    "country" -> country = intToCountryEnum.parse(jp)
                    "currency" -> currency = intToCurrencyEnum.parse(jp)
                    "stripePublicKey" -> stripePublicKey = jp.getValueAsString("")
                    "requestedDeposit" -> requestedDeposit = jp.valueAsInt
                    "minAge" -> minAge = jp.valueAsInt
                    "needCollectConsent" -> needCollectConsent = jp.valueAsBoolean
                    "progress" -> registerProgress = jp.valueAsInt
                    "username" -> chineseIdName = nullOrNonEmptyString.parse(jp)
                    "idCode" -> chineseId = nullOrNonEmptyString.parse(jp)
                    "comment" -> verifyComment = nullOrNonEmptyString.parse(jp)
                    "needSelectCountry" -> needSelectCountry = jp.valueAsBoolean
                    "passwordstate" -> passwordState = jp.valueAsInt
                    "email" -> email = jp.getValueAsString("")
                    else -> e.a(fieldName, RegisterInfo.Companion)
                }
                // If a scalar key holds an object or array, such as "minAge": {}, this skips it so
                // the next nextToken lands on a key. After a plain scalar it does nothing.
                jp.skipChildren()
            }

            return RegisterInfo(
                country, currency, stripePublicKey, requestedDeposit,
                minAge, needCollectConsent, registerProgress, chineseIdName,
                chineseId, verifyComment, needSelectCountry, passwordState,
                email
            )
        }

        override fun serializeFields(t: RegisterInfo, jg: JsonGenerator) {
            jg.writeFieldName("country")
            intToCountryEnum.serialize(t.country, jg, true)
            jg.writeFieldName("currency")
            intToCurrencyEnum.serialize(t.currency, jg, true)
            jg.writeStringField("stripePublicKey", t.stripePublicKey)
            jg.writeNumberField("requestedDeposit", t.requestedDeposit)
            jg.writeNumberField("minAge", t.minAge)
            jg.writeBooleanField("needCollectConsent", t.needCollectConsent)
            jg.writeNumberField("progress", t.registerProgress)
            jg.writeFieldName("username")
            nullOrNonEmptyString.serialize(t.chineseIdName, jg, true)
            jg.writeFieldName("idCode")
            nullOrNonEmptyString.serialize(t.chineseId, jg, true)
            jg.writeFieldName("comment")
            nullOrNonEmptyString.serialize(t.verifyComment, jg, true)
            jg.writeBooleanField("needSelectCountry", t.needSelectCountry)
            jg.writeNumberField("passwordstate", t.passwordstate)
            jg.writeStringField("email", t.email)
        }
    }
}
