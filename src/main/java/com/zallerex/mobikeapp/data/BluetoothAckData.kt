/*
 * Holds a code and two strings that are read from and written to a flat JSON object. parse walks
 * the object key by key, keeps a default for each key it does not see, and builds the value at the
 * closing brace. serializeFields writes all three fields back under the same keys.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class BluetoothAckData(@JvmField val code: Int, @JvmField val authkey: String, @JvmField val data: String) : Serializable {

    companion object : f<BluetoothAckData>() {
        override fun getEmpty() = empty

        @JvmField val empty: BluetoothAckData = BluetoothAckData(0, "", "")

        override fun parse(jp: JsonParser): BluetoothAckData {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var code: Int = 0
            var authkey: String = ""
            var data: String = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val current = jp.currentName
                jp.nextToken()
                // Jackson's getValueAs calls convert values rather than fail. A null or
                // non-numeric code reads as 0, and the string "7" reads as 7. A null authkey or
                // data reads as "", and a number reads as its text. If a key repeats, the last
                // value wins.
                when (current) {
                    "code" -> code = jp.valueAsInt
                    "authkey" -> authkey =  jp.getValueAsString("")
                    "data" -> data =  jp.getValueAsString("")
                    else -> e.a.a(current, this)
                }
                jp.skipChildren()
            }
            return BluetoothAckData(code = code, authkey = authkey, data = data)
        }

        override fun serializeFields(t: BluetoothAckData, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeStringField("authkey", t.authkey)
            jg.writeStringField("data", t.data)
        }

    }

}
