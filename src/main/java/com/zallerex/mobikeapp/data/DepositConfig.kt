/*
 * Holds deposit and month-card settings as an immutable, serializable value and converts it to and
 * from JSON with Jackson's streaming API. The companion's parse reads one JSON object token by
 * token into local variables that start at defaults, then builds the instance once at the end.
 * serializeFields writes the fields back under the same key names parse accepts, including
 * orderEndMonthCardHint for rideResultMonthCardHintOn. Input that is not an object yields the
 * shared empty instance.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class DepositConfig(val freeTryOn: Boolean,
                         val rideResultMonthCardHintOn: Boolean,
                         val payMonthCardOn: Boolean,
                         val freeDepositTipDown: String,
                         val freeDepositTipUp: String,
                         val maxCardDay: Int,
                         val cardFreeRideTime: Long,
                         val depositBenefitTipDown: String,
                         val depositBenefitTipUp: String,
                         val freeUserWarning: String) : Serializable {
    
    
    companion object : f<DepositConfig>() {
        override fun getEmpty() = empty
        override fun parse(jp: JsonParser): DepositConfig {
            // Anything other than an object (null, a number, a string or an array) is skipped
            // whole and maps to empty, so callers never receive null. skipChildren steps past an
            // array's contents and does nothing for a scalar.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return DepositConfig.empty
            }
    
            // Each local starts at the value used in empty, so a key missing from the JSON leaves
            // that field at its empty default. If a key appears twice, the last value wins.
            var freeTryOn: Boolean = false
            var rideResultMonthCardHintOn: Boolean = false
            var payMonthCardOn: Boolean = false
            var freeDepositTipDown: String = ""
            var freeDepositTipUp: String = ""
            var maxCardDay: Int = 0
            var cardFreeRideTime: Long = 0
            var depositBenefitTipDown: String = ""
            var depositBenefitTipUp: String = ""
            var freeUserWarning: String = ""

            // Each pass reads one FIELD_NAME token and then advances to its value. The loop stops
            // at this object's own END_OBJECT because nested values are skipped below.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                var jn = jp.currentName
                jp.nextToken()
                // A value that cannot be converted falls back to a default instead of throwing:
                // getValueAsString("") gives "" for a null, object or array value, and valueAsInt
                // gives 0.
                when (jn) {
                    "freeTryOn" -> freeTryOn = intToBoolean.parse(jp)
                    // The server calls this flag "orderEndMonthCardHint"
                    "orderEndMonthCardHint" -> rideResultMonthCardHintOn = intToBoolean.parse(jp)
                    "payMonthCardOn" -> payMonthCardOn = intToBoolean.parse(jp)
                    "freeDepositTipDown" -> freeDepositTipDown = jp.getValueAsString("")
                    "freeDepositTipUp" -> freeDepositTipUp = jp.getValueAsString("")
                    "maxCardDay" -> maxCardDay = jp.valueAsInt
                    "cardFreeRideTime" -> cardFreeRideTime = minutesToSeconds.parse(jp)
                    "depositBenefitTipDown" -> depositBenefitTipDown = jp.getValueAsString("")
                    "depositBenefitTipUp" -> depositBenefitTipUp = jp.getValueAsString("")
                    "freeUserWarning" -> freeUserWarning = jp.getValueAsString("")
                    else -> e.a(jn, this@Companion)
                }
                // If the value was an object or array the branch did not consume, this moves to
                // its matching end token, so the next nextToken lands on the following field name.
                // For a scalar it does nothing. Without it, an unknown key such as "x":{"y":1}
                // would have its inner name "y" read as a top-level key.
                jp.skipChildren()
            }

            return DepositConfig(freeTryOn, rideResultMonthCardHintOn, payMonthCardOn, freeDepositTipDown,
                                 freeDepositTipUp, maxCardDay, cardFreeRideTime, depositBenefitTipDown,
                                 depositBenefitTipUp, freeUserWarning)
        }

        /**
         * Returned for non-object input and by getEmpty. Its booleans are false, its numbers 0 and
         * its strings empty, the same as parse's starting locals.
         */
        @JvmField val empty: DepositConfig = DepositConfig(false, false, false, "", "", 0, 0, "", "", "")
        /**
         * Writes only the field entries in a fixed order; no enclosing object start or end is
         * written here. The boolean flags and cardFreeRideTime go through the same intToBoolean
         * and minutesToSeconds helpers that parse reads them with.
         */
        override fun serializeFields(t: DepositConfig, jg: JsonGenerator) {
            jg.writeFieldName("freeTryOn")
            intToBoolean.serialize(t.freeTryOn, jg, true)

            jg.writeFieldName("orderEndMonthCardHint")
            intToBoolean.serialize(t.rideResultMonthCardHintOn, jg, true)

            jg.writeFieldName("payMonthCardOn")
            intToBoolean.serialize(t.payMonthCardOn, jg, true)

            jg.writeStringField("freeDepositTipDown", t.freeDepositTipDown)
            jg.writeStringField("freeDepositTipUp", t.freeDepositTipUp)
            jg.writeNumberField("maxCardDay", t.maxCardDay)

            jg.writeFieldName("cardFreeRideTime")
            minutesToSeconds.serialize(t.cardFreeRideTime, jg, true)

            jg.writeStringField("depositBenefitTipDown", t.depositBenefitTipDown)
            jg.writeStringField("depositBenefitTipUp", t.depositBenefitTipUp)
            jg.writeStringField("freeUserWarning", t.freeUserWarning)
        }

    }
}
