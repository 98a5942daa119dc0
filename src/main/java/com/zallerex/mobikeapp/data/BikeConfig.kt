/*
 * Holds one bike model's display and pricing settings and converts them to and from JSON with
 * Jackson's streaming parser and generator. The companion's parse walks a single JSON object field
 * by field into local defaults and builds the instance only at the end. serializeFields writes the
 * same keys back, including iconNormal for icon and outOfManageFee for operationFee. Input that is
 * not an object yields the shared empty instance. The charge rule link can be given a pageSource
 * query parameter on request.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import okhttp3.HttpUrl
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class BikeConfig(
    val type: BikeType,
    val name: String,
    val fees: Int,
    val feesInterval: Long,
    val icon: String?, // JSON 字段为 iconNormal
    val iconSelect: String?,
    val cardImage: String?,
    val cardTitle: String,
    val cardBody: String,
    val manageFee: Int,
    val operationFee: Int, // JSON 字段为 outOfManageFee
    val registerCountryPrice: Int,
    val priceDes: String,
    val chargeRuleUrl: String, // 收费规则 URL
    val chargeRuleDes: String, // 收费规则文案描述
    val bikePicture: String // 车型图片地址
) : Serializable {
    /**
     * Returns chargeRuleUrl with a pageSource query parameter added. If the URL does not parse as
     * an HTTP URL (HttpUrl.parse returns null) or building throws, it returns the raw
     * chargeRuleUrl unchanged. An existing pageSource is not replaced and a second one is
     * appended; for example a query a=1 with pageSource map becomes a=1&pageSource=map.
     */
    fun chargeRuleUrlWithPageSource(pageSource: String): String {
        return try {
            HttpUrl.parse(chargeRuleUrl)?.let {
                it.newBuilder().addQueryParameter("pageSource", pageSource).build().toString()
            } ?: chargeRuleUrl
        } catch (e: Exception) {
            chargeRuleUrl
        }
    }

    companion object : f<BikeConfig>() {
        /**
         * Shared instance with every string empty, every number zero and the nullable images null;
         * parse returns it for non-object input.
         */
        @JvmField val empty = BikeConfig(
            BikeType.CLASSIC, "", 0, 0, null, null, null, "", "",
            0, 0, 0, "", "", "", ""
        )
        override fun getEmpty(): BikeConfig {
            return empty
        }

        /**
         * Expects the parser on the object's START_OBJECT token. Keys absent from the JSON keep
         * the defaults below, and a repeated key overwrites the earlier value, so the last one
         * wins.
         */
        override fun parse(jp: JsonParser): BikeConfig {
            // For a non-object value, skipChildren passes over an array's contents and does
            // nothing for a scalar, so the caller's next token comes after this value.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var type: BikeType = BikeType.CLASSIC
            var name: String = ""
            var fees: Int = 0
            var feesInterval: Long = 0L
            var icon: String? = null
            var iconSelect: String? = null
            var cardImage: String? = null
            var cardTitle: String = ""
            var cardBody: String = ""
            var manageFee: Int = 0
            var operationFee: Int = 0
            var registerCountryPrice: Int = 0
            var priceDes: String = ""
            var chargeRuleUrl: String = ""
            var chargeRuleDes: String = ""
            var bikePicture: String = ""
            // Each pass reads a field name, steps to its value and stores it; the loop ends on
            // this object's own END_OBJECT.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "type" -> {
                        type = BikeType.parse(jp)
                    }
                    "name" -> {
                        name = jp.getValueAsString("")
                    }
                    "fees" -> {
                        fees = doubleMoneyToIntMoney.parse(jp)
                    }
                    "feesInterval" -> {
                        feesInterval = minutesToSeconds.parse(jp)
                    }
                    "iconNormal" -> {
                        icon = nullOrNonEmptyString.parse(jp)
                    }
                    "iconSelect" -> {
                        iconSelect = nullOrNonEmptyString.parse(jp)
                    }
                    "cardImage" -> {
                        cardImage = nullOrNonEmptyString.parse(jp)
                    }
                    "cardTitle" -> {
                        cardTitle = jp.getValueAsString("")
                    }
                    "cardBody" -> {
                        cardBody = jp.getValueAsString("")
                    }
                    "manageFee" -> {
                         // valueAsInt gives 0 for null or a non-numeric string and truncates a
                         // decimal, so 1.5 reads as 1; the three plain fees are read this way
                         // rather than through a converter.
                         manageFee = jp.valueAsInt
                    }
                    "outOfManageFee" -> {
                        operationFee = jp.valueAsInt
                    }
                    "registerCountryPrice" -> {
                        registerCountryPrice = jp.valueAsInt
                    }
                    "priceDes" -> {
                        priceDes = jp.getValueAsString("")
                    }
                    "chargeRuleUrl" -> {
                        chargeRuleUrl = jp.getValueAsString("")
                    }
                    "chargeRuleDes" -> {
                        chargeRuleDes = jp.getValueAsString("")
                    }
                    "bikePicture" -> {
                        bikePicture = jp.getValueAsString("")
                    }
                    else -> {
                        // Unknown keys are passed here together with the companion, and their
                        // values are then skipped by the step below.
                        e.a.a(fieldName, BikeConfig)
                    }
                }
                // If a value is an object or array the handler left unread, this skips to its end
                // so the next nextToken lands on a field name. After a scalar or a fully consumed
                // value it does nothing.
                jp.skipChildren()
            }
            return BikeConfig(
                type, name, fees, feesInterval, icon, iconSelect, cardImage, cardTitle, cardBody,
                manageFee, operationFee, registerCountryPrice, priceDes, chargeRuleUrl, chargeRuleDes, bikePicture
            )
        }

        /**
         * Writes only the fields, not the enclosing braces, and uses the same keys that parse
         * reads. The three plain fees are written as numbers, matching how parse reads them with
         * valueAsInt.
         */
        override fun serializeFields(t: BikeConfig, jg: JsonGenerator) {
            jg.writeFieldName("type")
            BikeType.serialize(t.type, jg, true)
            jg.writeStringField("name", t.name)
            jg.writeFieldName("fees")
            doubleMoneyToIntMoney.serialize(t.fees, jg, true)
            jg.writeFieldName("feesInterval")
            minutesToSeconds.serialize(t.feesInterval, jg, true)
            jg.writeFieldName("iconNormal")
            nullOrNonEmptyString.serialize(t.icon, jg, true)
            jg.writeFieldName("iconSelect")
            nullOrNonEmptyString.serialize(t.iconSelect, jg, true)
            jg.writeFieldName("cardImage")
            nullOrNonEmptyString.serialize(t.cardImage, jg, true)
            jg.writeStringField("cardTitle", t.cardTitle)
            jg.writeStringField("cardBody", t.cardBody)
            jg.writeNumberField("manageFee", t.manageFee)
            jg.writeNumberField("outOfManageFee", t.operationFee)
            jg.writeNumberField("registerCountryPrice", t.registerCountryPrice)
            jg.writeStringField("priceDes", t.priceDes)
            jg.writeStringField("chargeRuleUrl", t.chargeRuleUrl)
            jg.writeStringField("chargeRuleDes", t.chargeRuleDes)
            jg.writeStringField("bikePicture", t.bikePicture)
        }
    }
}
