/*
 * Converts WalletData, two whole-number amounts named deposit and balance, to and from a flat JSON
 * object. parse starts at the object's START_OBJECT, fills each known key in any order and falls
 * back to 0 for missing keys. serializeFields writes both values as JSON numbers under the same
 * keys.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class WalletData (
    val deposit: Int,
    val balance: Int
) :Serializable{
    companion object: f<WalletData>() {
        override fun getEmpty() = empty


        @JvmField val empty =  WalletData(0, 0)

        override fun parse(jp: JsonParser):  WalletData {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            } else {
                var deposit = 0
                var balance = 0

                while (true) {
                    // For {"deposit":500,"balance":-20} the loop sets both values and returns
                    // WalletData(500, -20); for {"balance":300} deposit stays 0.
                    while (jp.nextToken() != JsonToken.END_OBJECT) {
                        val f = jp.currentName
                        jp.nextToken()
                        // valueAsInt gives 0 for null or non-numeric strings, so "deposit":null
                        // reads as 0.
                        when (f) {
                            "deposit" -> deposit = jp.valueAsInt
                            "balance" -> balance = jp.valueAsInt

                            // unrecognized field
                            else -> e.a.a(f, this)
                        }
                        jp.skipChildren()
                    }

                    return  WalletData(
                        deposit,
                        balance
                    )
                }
            }
        }

        override fun serializeFields(
            t: WalletData,
            jg: JsonGenerator
        ) {
            jg.writeNumberField("deposit", t.deposit)
            jg.writeNumberField("balance", t.balance)
        }
    }
}
