package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.JsonAdapter
import org.snailya.kotlinparsergenerator.UnknownFieldHandler

/**
 * Immutable settings record read from JSON, with field names differing from the JSON keys, such as
 * penalty from out2out_penalty_amount.
 */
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

    companion object : JsonAdapter<LotharInfo>() {

        /**
         * One shared instance is returned for every missing or non-object input; callers get the
         * same object each time.
         */
        private val empty = LotharInfo(
            0L, 0, false, false,
            0, 0, null, false, 0, 0.0, 0.0, 0)

        override fun getEmpty(): LotharInfo {
            return empty
        }

        override fun parse(jp: JsonParser): LotharInfo {
            // not an object: skip the value and fall back to the empty instance
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return getEmpty()
            }

            // Each field starts at the same default as the empty instance, so any key absent from
            // the JSON keeps that default.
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

            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                // Step onto the value token so the branch below reads the value, not the field
                // name.
                jp.f()

                when (fieldName) {
                    "out2out_penalty_amount" -> {
                        penalty = jp.L()
                    }
                    "out2out_penalty_currency" -> {
                        currency = jp.K()
                    }
                    "out2out_penalty_switch" -> {
                        // The JSON carries this flag as an integer; intToBoolean turns it into the
                        // Boolean field.
                        switch = intToBoolean.parse(jp)
                    }
                    "scan_code_before_lock_switch" -> {
                        scanCodeBeforeSwitch = intToBoolean.parse(jp)
                    }
                    "can_parking_pop_up_window" -> {
                        can_parking_pop_up_window = jp.K()
                    }
                    "can_parking_penalty_switch" -> {
                        can_parking_penalty_switch = jp.K()
                    }
                    "restrict_parking" -> {
                        // A JSON null here leaves limitedFence null rather than an empty config.
                        limitedFence = LimitedFenceConfig.nullAdapter().parse(jp)
                    }
                    "track_switch" -> {
                        trackSwitch = intToBoolean.parse(jp)
                    }
                    "showNoParkingIconMapLevelMax" -> {
                        showNoParkingIconMapLevelMax = jp.M()
                    }
                    "showNoParkingIconMapLevelMin" -> {
                        showNoParkingIconMapLevelMin = jp.M()
                    }
                    "track_time_span" -> {
                        trackTimeSpan = jp.K()
                    }
                    "unlockConfirm" -> {
                        unlockConfirm = jp.K()
                    }
                    else -> {
                        // Unrecognised keys go to the shared handler; the value itself is skipped
                        // by the call after the when.
                        UnknownFieldHandler.unknownFieldHandler.handle(fieldName, this)
                    }
                }

                // Skip whatever remains of the current value, so an unknown field's object or
                // array is passed over whole and the loop resumes at the next field name.
                jp.j()
            }

            return LotharInfo(penalty, currency, switch, scanCodeBeforeSwitch,
                can_parking_penalty_switch, can_parking_pop_up_window, limitedFence, trackSwitch,
                trackTimeSpan, showNoParkingIconMapLevelMax, showNoParkingIconMapLevelMin,
                unlockConfirm)
        }

        override fun serializeFields(t: LotharInfo, jg: JsonGenerator) {
            // Keys written here match the ones parse reads, so serialize then parse returns the
            // same values.
            jg.writeNumberField("out2out_penalty_amount", t.penalty)
            jg.writeNumberField("out2out_penalty_currency", t.currency)
            jg.a("out2out_penalty_switch")
            intToBoolean.serialize(t.switch, jg, true)
            jg.a("scan_code_before_lock_switch")
            intToBoolean.serialize(t.scanCodeBeforeSwitch, jg, true)
            jg.writeNumberField("can_parking_penalty_switch", t.can_parking_penalty_switch)
            jg.writeNumberField("can_parking_pop_up_window", t.can_parking_pop_up_window)
            // restrict_parking is written only when present, so a null fence is omitted rather
            // than written as null, and parsing it back gives null again.
            if (t.limitedFence != null) {
                jg.a("restrict_parking")
                LimitedFenceConfig.serialize(t.limitedFence, jg, true)
            }
            jg.a("track_switch")
            intToBoolean.serialize(t.trackSwitch, jg, true)
            jg.writeNumberField("track_time_span", t.trackTimeSpan)
            jg.writeNumberField("showNoParkingIconMapLevelMax", t.showNoParkingIconMapLevelMax)
            jg.writeNumberField("showNoParkingIconMapLevelMin", t.showNoParkingIconMapLevelMin)
            jg.writeNumberField("unlockConfirm", t.unlockConfirm)
        }
    }
}
