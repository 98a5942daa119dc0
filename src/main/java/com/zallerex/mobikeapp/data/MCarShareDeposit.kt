package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.JsonAdapter
import org.snailya.kotlinparsergenerator.UnknownFieldHandler

/**
 * Deposit data keyed by the same names in JSON as in the class.
 */
data class MCarShareDeposit(
    @JvmField val deposit: Double,
    @JvmField val depositStatus: Int,
    @JvmField val isShareCarDepositVisibleForUser: Boolean
) : Serializable {

    companion object : JsonAdapter<MCarShareDeposit>() {

        private val empty = MCarShareDeposit(
            .0, 0, false)

        override fun getEmpty(): MCarShareDeposit {
            return empty
        }

        override fun parse(jp: JsonParser): MCarShareDeposit {
            // not an object: skip the value and fall back to the empty instance
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return getEmpty()
            }
            var deposit = .0
            var depositStatus = 0
            var isShareCarDepositVisibleForUser = false
            // Keys may come in any order; a repeated key overwrites the earlier value, and keys
            // not present keep the zero or false defaults.
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "deposit" -> {
                        deposit = jp.M()
                    }
                    "depositStatus" -> {
                        depositStatus = jp.K()
                    }
                    "isShareCarDepositVisibleForUser" -> {
                        // Unlike the flags in LotharInfo, this flag is read as a JSON boolean, not
                        // an integer.
                        isShareCarDepositVisibleForUser = jp.N()
                    }
                    else -> {
                        UnknownFieldHandler.unknownFieldHandler.handle(fieldName, this)
                    }
                }
                jp.j()
            }
            return MCarShareDeposit(deposit, depositStatus, isShareCarDepositVisibleForUser)
        }

        override fun serializeFields(t: MCarShareDeposit, jg: JsonGenerator) {
            // Field names here match parse, so a written instance reads back with the same values.
            jg.writeNumberField("deposit", t.deposit)
            jg.writeNumberField("depositStatus", t.depositStatus)
            jg.writeBooleanField("isShareCarDepositVisibleForUser", t.isShareCarDepositVisibleForUser)
        }
    }
}
