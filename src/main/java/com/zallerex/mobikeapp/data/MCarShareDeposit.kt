/*
 * Reads and writes the share-car deposit amount, its status code and a visibility flag as one JSON
 * object, with parse and serializeFields using the same three key names. Parse starts from the
 * empty instance's defaults and overwrites only the keys it finds, with the last occurrence
 * winning.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable


data class MCarShareDeposit(
    @JvmField val deposit: Double,
    @JvmField val depositStatus: Int,
    @JvmField val isShareCarDepositVisibleForUser: Boolean
) : Serializable {

    companion object : f<MCarShareDeposit>() {

        @JvmField val empty = MCarShareDeposit(
            .0, 0, false)

        override fun getEmpty(): MCarShareDeposit {
            return empty
        }

        override fun parse(jp: JsonParser): MCarShareDeposit {
            // not an object: skip the value and fall back to the empty instance
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var deposit = .0
            var depositStatus = 0
            var isShareCarDepositVisibleForUser = false
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "deposit" -> {
                        deposit = jp.valueAsDouble
                    }
                    "depositStatus" -> {
                        depositStatus = jp.valueAsInt
                    }
                    "isShareCarDepositVisibleForUser" -> {
                        // This key is read with getValueAsBoolean and written with
                        // writeBooleanField, so the wire carries a true/false literal; a JSON null
                        // or unconvertible text yields false, while a non-zero integer such as 1
                        // reads as true.
                        isShareCarDepositVisibleForUser = jp.valueAsBoolean
                    }
                    else -> {
                        e.a(fieldName, this)
                    }
                }
                // Leaves the parser where the next nextToken reaches the following field name or
                // END_OBJECT, skipping any object or array value that went unread.
                jp.skipChildren()
            }
            return MCarShareDeposit(deposit, depositStatus, isShareCarDepositVisibleForUser)
        }

        override fun serializeFields(t: MCarShareDeposit, jg: JsonGenerator) {
            jg.writeNumberField("deposit", t.deposit)
            jg.writeNumberField("depositStatus", t.depositStatus)
            jg.writeBooleanField("isShareCarDepositVisibleForUser", t.isShareCarDepositVisibleForUser)
        }
    }
}
