/*
 * Maps the MVP membership record between JSON and an immutable Serializable value. The companion's
 * parse walks a Jackson token stream one field at a time. Each value goes into a local variable
 * that starts at the same default the shared empty instance uses, and the object is built once
 * END_OBJECT is reached. serializeFields writes the same keys back, leaving out the two nested
 * objects when they are null. Nested values are handed to MMvpUserConfig and MMvpCardDetail.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MUserMemberInfoMVP(
    val mvpNewUserexpireTitle: String,
    val code: Int,
    val freeDespoint: Int,
    val continueRiding: String,
    val money: Int,
    val expireDay: Int,
    val showMvpBanner: Int,
    val expireTime: Long,
    val renewDay: Int,
    val renewFlag: Int,
    val mvpUserConfig: MMvpUserConfig?,
    val cardDetail: MMvpCardDetail?,
    val ridingMoney: Int,
    val limitRidingCount: Int,
    val autoPay: Int,
    val oldMvpMoney: Int,
    val newMvpMoney: Int
) : Serializable {

    companion object : f<MUserMemberInfoMVP>() {
        /**
         * A single shared instance. Its values match the starting values in parse, so parsing {}
         * yields an object equal to empty, but not the same instance.
         */
        @JvmField val empty = MUserMemberInfoMVP(
            "",
            0,
            0,
            "",
            0,
            0,
            0,
            0,
            0,
            0,
            null,
            null,
            0,
            0,
            0,
            0,
            0
        )

        override fun parse(jp: JsonParser): MUserMemberInfoMVP {
            // Precondition: the parser must sit on the token that starts this value. For any other
            // token, skipChildren passes over an array so the caller's stream stays aligned, and
            // does nothing for a scalar or null. Then empty is returned instead of throwing.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var mvpNewUserexpireTitle = ""
            var code = 0
            var freeDespoint = 0
            var continueRiding = ""
            var money = 0
            var expireDay = 0
            var showMvpBanner = 0
            var expireTime: Long = 0
            var renewDay = 0
            var renewFlag = 0
            var mvpUserConfig: MMvpUserConfig? = null
            var cardDetail: MMvpCardDetail? = null
            var ridingMoney = 0
            var limitRidingCount = 0
            var autoPay = 0
            var oldMvpMoney = 0
            var newMvpMoney = 0
            // Fields may arrive in any order. An absent key keeps its default, and a repeated key
            // keeps its last value.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves from the FIELD_NAME to its value, so the accessors below read the value
                // and not the key. With Jackson's getValueAs methods, a null or non-convertible
                // value yields the default: "money": null gives 0, while "money": "12" gives 12.
                jp.nextToken()
                when (fieldName) {
                    "mvpNewUserexpireTitle" -> mvpNewUserexpireTitle = jp.getValueAsString("")
                    "code" -> code = jp.valueAsInt
                    "freeDespoint" -> freeDespoint = jp.valueAsInt
                    "continueRiding" -> continueRiding = jp.getValueAsString("")
                    "money" -> money = jp.valueAsInt
                    "expireDay" -> expireDay = jp.valueAsInt
                    "showMvpBanner" -> showMvpBanner = jp.valueAsInt
                    "expireTime" -> expireTime = jp.valueAsLong
                    "renewDay" -> renewDay = jp.valueAsInt
                    "renewFlag" -> renewFlag = jp.valueAsInt
                    "mvpUserConfig" -> mvpUserConfig = MMvpUserConfig.nullAdapter().parse(jp)
                    "cardDetail" -> cardDetail = MMvpCardDetail.nullAdapter().parse(jp)
                    "ridingMoney" -> ridingMoney = jp.valueAsInt
                    "limitRidingCount" -> limitRidingCount = jp.valueAsInt
                    "autoPay" -> autoPay = jp.valueAsInt
                    "oldMvpMoney" -> oldMvpMoney = jp.valueAsInt
                    "newMvpMoney" -> newMvpMoney = jp.valueAsInt
                    // unrecognized field
                    else -> e.a(fieldName, MUserMemberInfoMVP)
                }
                // An object or array value may still be unconsumed, for example under an unknown
                // key or a numeric field that received an object. This skips to its end so the
                // next nextToken lands on the following field name.
                jp.skipChildren()
            }
            return MUserMemberInfoMVP(
                mvpNewUserexpireTitle,
                code,
                freeDespoint,
                continueRiding,
                money,
                expireDay,
                showMvpBanner,
                expireTime,
                renewDay,
                renewFlag,
                mvpUserConfig,
                cardDetail,
                ridingMoney,
                limitRidingCount,
                autoPay,
                oldMvpMoney,
                newMvpMoney
            )
        }

        override fun getEmpty(): MUserMemberInfoMVP {
            return empty
        }

        /**
         * Emits keys and values but never opens or closes the enclosing object, so the caller must
         * have started one. Every key matches one that parse recognizes.
         */
        override fun serializeFields(t: MUserMemberInfoMVP, jg: JsonGenerator) {
            jg.writeStringField("mvpNewUserexpireTitle", t.mvpNewUserexpireTitle)
            jg.writeNumberField("code", t.code)
            jg.writeNumberField("freeDespoint", t.freeDespoint)
            jg.writeStringField("continueRiding", t.continueRiding)
            jg.writeNumberField("money", t.money)
            jg.writeNumberField("expireDay", t.expireDay)
            jg.writeNumberField("showMvpBanner", t.showMvpBanner)
            jg.writeNumberField("expireTime", t.expireTime)
            jg.writeNumberField("renewDay", t.renewDay)
            jg.writeNumberField("renewFlag", t.renewFlag)
            // A null nested object is omitted rather than written as null. When read back, the
            // missing key leaves the parse default of null, so the round trip keeps it null.
            if (t.mvpUserConfig != null) {
                jg.writeFieldName("mvpUserConfig")
                MMvpUserConfig.serialize(t.mvpUserConfig, jg, true)
            }
            if (t.cardDetail != null) {
                jg.writeFieldName("cardDetail")
                MMvpCardDetail.serialize(t.cardDetail, jg, true)
            }
            jg.writeNumberField("ridingMoney", t.ridingMoney)
            jg.writeNumberField("limitRidingCount", t.limitRidingCount)
            jg.writeNumberField("autoPay", t.autoPay)
            jg.writeNumberField("oldMvpMoney", t.oldMvpMoney)
            jg.writeNumberField("newMvpMoney", t.newMvpMoney)
        }
    }
}
