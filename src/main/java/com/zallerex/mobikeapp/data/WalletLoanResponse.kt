/*
 * Wraps a single WalletLoanData under the JSON key "data". It parses and writes it with the same
 * token-by-token pattern and hands the inner object to WalletLoanData's companion in both
 * directions.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class WalletLoanResponse(val data: WalletLoanData) : Serializable {
    companion object Companion : f<WalletLoanResponse>() {
        @JvmField val empty = WalletLoanResponse(WalletLoanData.getEmpty())

        override fun getEmpty(): WalletLoanResponse {
            return empty
        }

        override fun parse(jp: JsonParser): WalletLoanResponse {
            // Starts as the empty WalletLoanData, so a response without a "data" key still yields
            // a complete object.
            var data: WalletLoanData = WalletLoanData.getEmpty()
            if (jp.currentToken === JsonToken.START_OBJECT) {
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken() // move to value
                    when (fieldName) {
                        "data" ->
                            data = WalletLoanData.parse(jp)
                        else -> {
                            e.a.a(fieldName, WalletLoanResponse)
                        }
                    }
                    // When WalletLoanData.parse returns, the parser is on the inner END_OBJECT, so
                    // this is a no-op. It matters only for unknown keys whose value is an object
                    // or array.
                    jp.skipChildren()
                }
            } else {
                jp.skipChildren()
                return getEmpty()
            }
            return WalletLoanResponse(data)
        }

        override fun serializeFields(t: WalletLoanResponse, jg: JsonGenerator) {
            // writeFieldName leaves the generator expecting a value, which the following serialize
            // call supplies.
            jg.writeFieldName("data")
            WalletLoanData.serialize(t.data, jg, true)
        }
    }
}
