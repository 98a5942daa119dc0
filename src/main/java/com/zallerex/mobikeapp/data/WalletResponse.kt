/*
 * Wraps one WalletData, read from and written to the JSON key "object" rather than "data", so the
 * Kotlin property name and the wire name differ. Otherwise it follows the same parse and serialize
 * pattern as the other wrappers here.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class WalletResponse(val data: WalletData) : Serializable {
    companion object Companion : f<WalletResponse>() {
        @JvmField val empty = WalletResponse(WalletData.getEmpty())

        override fun getEmpty(): WalletResponse {
            return empty
        }

        override fun parse(jp: JsonParser): WalletResponse {
            // This default is kept when no "object" key appears. A repeated key keeps the last
            // parsed value.
            var data: WalletData = WalletData.getEmpty()
            if (jp.currentToken === JsonToken.START_OBJECT) {
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken() // move to value
                    when (fieldName) {
                        "object" ->
                            data = WalletData.parse(jp)
                        else -> {
                            e.a.a(fieldName, WalletResponse)
                        }
                    }
                    jp.skipChildren()
                }
            } else {
                jp.skipChildren()
                return getEmpty()
            }
            return WalletResponse(data)
        }

        override fun serializeFields(t: WalletResponse, jg: JsonGenerator) {
            // This must be the same key that parse matches, "object", or written output would not
            // be read back into data.
            jg.writeFieldName("object")
            WalletData.serialize(t.data, jg, true)
        }
    }
}
