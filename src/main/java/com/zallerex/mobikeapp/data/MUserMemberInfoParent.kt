/*
 * Converts the parent-account sharing flags and identifiers between JSON and a Serializable value.
 * The pattern matches the MVP record: parse reads fields by name into local defaults and builds
 * the object at END_OBJECT, while serializeFields writes the keys back.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MUserMemberInfoParent(
    val depositShared: Boolean,
    val monthCardShared: Boolean,
    val walletShared: Boolean,
    val masterId: String,
    val masterPhone: String
) : Serializable {
    companion object : f<MUserMemberInfoParent>() {

        /**
         * Defaults mirror the starting values in parse, with nothing shared and empty identifiers,
         * so {} parses to a value equal to this.
         */
        @JvmField val empty = MUserMemberInfoParent(false, false, false, "", "")

        override fun parse(jp: JsonParser): MUserMemberInfoParent {
            // Non-object input returns empty after skipping any array, leaving the stream
            // positioned after the value.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var depositShared = false
            var monthCardShared = false
            var walletShared = false
            var masterId = ""
            var masterPhone = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // Booleans use Jackson's getValueAsBoolean. true, a non-zero integer such as 1, or
                // the string "true" give true, while null and most other values give false.
                when (fieldName) {
                    "depositShared" -> depositShared = jp.valueAsBoolean
                    "monthCardShared" -> monthCardShared = jp.valueAsBoolean
                    "walletShared" -> walletShared = jp.valueAsBoolean
                    "masterId" -> masterId = jp.getValueAsString("")
                    "masterPhone" -> masterPhone = jp.getValueAsString("")
                    // unrecognized field
                    else -> e.a(fieldName, MUserMemberInfoParent)
                }
                jp.skipChildren()
            }
            return MUserMemberInfoParent(depositShared, monthCardShared, walletShared, masterId, masterPhone)
        }

        override fun getEmpty(): MUserMemberInfoParent {
            return empty
        }

        /**
         * None of the fields is nullable, so every call writes all five keys.
         */
        override fun serializeFields(t: MUserMemberInfoParent, jg: JsonGenerator) {
            jg.writeBooleanField("depositShared",t.depositShared)
            jg.writeBooleanField("monthCardShared",t.monthCardShared)
            jg.writeBooleanField("walletShared",t.walletShared)
            jg.writeStringField("masterId", t.masterId)
            jg.writeStringField("masterPhone", t.masterPhone)
        }

    }
}
