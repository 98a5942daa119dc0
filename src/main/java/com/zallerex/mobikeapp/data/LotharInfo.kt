/*
 * Maps a JSON object of penalty, scan-before-lock, parking, restricted-parking, tracking and
 * map-level settings to the immutable LotharInfo and writes it back. The companion's parse walks
 * the object token by token, copying each known key into a local, then builds the data class once
 * at the end. serializeFields writes the same keys, so values read by parse can be written out
 * again under their wire names. Wire names differ from property names, e.g. out2out_penalty_amount
 * holds penalty and restrict_parking holds limitedFence.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable


data class LotharInfo(
    @JvmField val penalty: Long,
    @JvmField val currency: Int,
    @JvmField val switch: Boolean,
    @JvmField val scanCodeBeforeSwitch: Boolean,
    @JvmField val can_parking_penalty_switch: Int,
    @JvmField val can_parking_pop_up_window: Int,
    @JvmField val limitedFence: LimitedFenceConfig?,
    @JvmField val trackSwitch: Boolean,
    @JvmField val trackTimeSpan: Int,
    @JvmField val showNoParkingIconMapLevelMax: Double,
    @JvmField val showNoParkingIconMapLevelMin: Double,
    @JvmField val unlockConfirm: Int
) : Serializable {

    companion object : f<LotharInfo>() {

        /**
         * Shared all-default instance; getEmpty returns this same object rather than a fresh copy
         * each time.
         */
        @JvmField val empty = LotharInfo(
            0L, 0, false, false,
            0, 0, null, false, 0, 0.0, 0.0, 0)

        override fun getEmpty(): LotharInfo {
            return empty
        }

        override fun parse(jp: JsonParser): LotharInfo {
            // not an object: skip the value and fall back to the empty instance
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }

            // Each local starts at the value used in empty, so a key missing from the JSON leaves
            // that default in the result; a repeated key overwrites the earlier one, so the last
            // one wins.
            var penalty = 0L
            var currency = 0
            var switch = false
            var scanCodeBeforeSwitch = false
            var can_parking_penalty_switch = 0
            var can_parking_pop_up_window = 0
            var limitedFence: LimitedFenceConfig? = null
            var trackSwitch = false
            var trackTimeSpan = 0
            var showNoParkingIconMapLevelMax = .0
            var showNoParkingIconMapLevelMin = .0
            var unlockConfirm = 0

            // Each pass reads a FIELD_NAME token and takes its name, then steps once more so the
            // parser sits on the value before the when reads it.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                when (fieldName) {
                    "out2out_penalty_amount" -> {
                        // getValueAsLong falls back to 0 for a JSON null or for text that is not a
                        // number, e.g. "abc" gives 0 while "12" gives 12.
                        penalty = jp.valueAsLong
                    }
                    "out2out_penalty_currency" -> {
                        currency = jp.valueAsInt
                    }
                    "out2out_penalty_switch" -> {
                        switch = intToBoolean.parse(jp)
                    }
                    "scan_code_before_lock_switch" -> {
                        scanCodeBeforeSwitch = intToBoolean.parse(jp)
                    }
                    "can_parking_pop_up_window" -> {
                        can_parking_pop_up_window = jp.valueAsInt
                    }
                    "can_parking_penalty_switch" -> {
                        can_parking_penalty_switch = jp.valueAsInt
                    }
                    "restrict_parking" -> {
                        // limitedFence stays null when restrict_parking is absent, matching
                        // serializeFields, which omits the key for null.
                        limitedFence = LimitedFenceConfig.nullAdapter().parse(jp)
                    }
                    "track_switch" -> {
                        trackSwitch = intToBoolean.parse(jp)
                    }
                    "showNoParkingIconMapLevelMax" -> {
                        showNoParkingIconMapLevelMax = jp.valueAsDouble
                    }
                    "showNoParkingIconMapLevelMin" -> {
                        showNoParkingIconMapLevelMin = jp.valueAsDouble
                    }
                    "track_time_span" -> {
                        trackTimeSpan = jp.valueAsInt
                    }
                    "unlockConfirm" -> {
                        unlockConfirm = jp.valueAsInt
                    }
                    else -> {
                        e.a(fieldName, this)
                    }
                }

                // Skips the nested object or array of a value nothing read, e.g. an unknown key
                // holding {...}, so the next nextToken lands on a field name; on a scalar or an
                // END token it does nothing.
                jp.skipChildren()
            }

            // Arguments are positional: two Int parking fields sit side by side, and so do the two
            // map-level Doubles, so a swapped pair would still compile but store the wrong values.
            return LotharInfo(penalty, currency, switch, scanCodeBeforeSwitch,
                can_parking_penalty_switch, can_parking_pop_up_window, limitedFence, trackSwitch,
                trackTimeSpan, showNoParkingIconMapLevelMax, showNoParkingIconMapLevelMin,
                unlockConfirm)
        }

        override fun serializeFields(t: LotharInfo, jg: JsonGenerator) {
            jg.writeNumberField("out2out_penalty_amount", t.penalty)
            jg.writeNumberField("out2out_penalty_currency", t.currency)
            jg.writeFieldName("out2out_penalty_switch")
            intToBoolean.serialize(t.switch, jg, true)
            jg.writeFieldName("scan_code_before_lock_switch")
            intToBoolean.serialize(t.scanCodeBeforeSwitch, jg, true)
            jg.writeNumberField("can_parking_penalty_switch", t.can_parking_penalty_switch)
            jg.writeNumberField("can_parking_pop_up_window", t.can_parking_pop_up_window)
            // A null limitedFence writes no restrict_parking key at all, rather than a JSON null.
            if (t.limitedFence != null) {
                jg.writeFieldName("restrict_parking")
                LimitedFenceConfig.serialize(t.limitedFence, jg, true)
            }
            jg.writeFieldName("track_switch")
            intToBoolean.serialize(t.trackSwitch, jg, true)
            jg.writeNumberField("track_time_span", t.trackTimeSpan)
            jg.writeNumberField("showNoParkingIconMapLevelMax", t.showNoParkingIconMapLevelMax)
            jg.writeNumberField("showNoParkingIconMapLevelMin", t.showNoParkingIconMapLevelMin)
            jg.writeNumberField("unlockConfirm", t.unlockConfirm)
        }
    }
}
