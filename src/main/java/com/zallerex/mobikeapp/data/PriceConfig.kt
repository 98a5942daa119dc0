/*
 * Holds pricing settings: id, country and city codes, integer fixed and variable prices, a time
 * block, two penalty values and a currency, converted to and from a flat JSON object with
 * Jackson's streaming API. parse fills one local per field and builds the instance only after the
 * closing brace, so a partial object still yields a complete PriceConfig.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class PriceConfig(
    val id: String,
    val countryIso: String,
    val cityCode: String,
    val fixPrice: Int,
    val variablePrice: Int,
    val timeBlock: Int,
    val penaltyForNonOperation: Int,
    val penaltyForNonParkingZone: Int,
    val currency: String
) : Serializable {
    companion object : f<PriceConfig>() {
        override fun getEmpty() = empty
        /**
         * Fallback for non-object input, and the default of PriceConfigResponse.data.
         */
        @JvmField val empty: PriceConfig = PriceConfig("", "", "", 0, 0, 0 , 0, 0, "")

        override fun parse(jp: JsonParser): PriceConfig {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Each local starts at the same value as in empty, so an absent field ends up matching
            // the fallback.
            var id = ""
            var countryIso = ""
            var cityCode = ""
            var fixPrice = 0
            var variablePrice = 0
            var timeBlock = 0
            var penaltyForNonOperation = 0
            var penaltyForNonParkingZone = 0
            var currency = ""
            // Each pass reads a field name, steps to its value and then skips any nested
            // structure, which leaves the parser on a scalar or end token before the next
            // nextToken.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
               // valueAsInt coerces numeric strings and yields 0 for values it cannot convert,
               // such as null or an object, while getValueAsString("") yields "" for null or
               // structured values.
               when (fieldName) {
                   "id" -> id = jp.getValueAsString("")
                   "countryIso" -> countryIso = jp.getValueAsString("")
                   "cityCode" -> cityCode = jp.getValueAsString("")
                   "fixPrice" -> fixPrice = jp.valueAsInt
                   "variablePrice" -> variablePrice = jp.valueAsInt
                   "timeBlock" -> timeBlock = jp.valueAsInt
                   "penaltyForNonOperation" -> penaltyForNonOperation = jp.valueAsInt
                   "penaltyForNonParkingZone" -> penaltyForNonParkingZone = jp.valueAsInt
                   "currency" -> currency = jp.getValueAsString("")
                   else -> e.a(fieldName, this)
               }
                jp.skipChildren()
            }
            return PriceConfig(
                id, countryIso, cityCode,
                fixPrice, variablePrice, timeBlock,
                penaltyForNonOperation, penaltyForNonParkingZone,
                currency
            )
        }

        /**
         * Fields are written in constructor order, and only the name/value pairs are written, not
         * the surrounding braces.
         */
        override fun serializeFields(t: PriceConfig, jg: JsonGenerator) {
            jg.writeStringField("id", t.id)
            jg.writeStringField("countryIso", t.countryIso)
            jg.writeStringField("cityCode", t.cityCode)
            jg.writeNumberField("fixPrice", t.fixPrice)
            jg.writeNumberField("variablePrice", t.variablePrice)
            jg.writeNumberField("timeBlock", t.timeBlock)
            jg.writeNumberField("penaltyForNonOperation", t.penaltyForNonOperation)
            jg.writeNumberField("penaltyForNonParkingZone", t.penaltyForNonParkingZone)
            jg.writeStringField("currency", t.currency)
        }
    }
}
