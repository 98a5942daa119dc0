/*
 * Wraps one BluetoothAckData under the JSON key "object", parsing it from a Jackson token stream
 * and writing it back as a field entry. Non-object input or a missing key gives empty, which holds
 * BluetoothAckData.empty.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class BluetoothAckInfo(@JvmField val ackData: BluetoothAckData) : Serializable {

    companion object : f<BluetoothAckInfo>() {
        override fun getEmpty() = empty

        @JvmField val empty: BluetoothAckInfo = BluetoothAckInfo(BluetoothAckData.empty)

        override fun parse(jp: JsonParser): BluetoothAckInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var ackData: BluetoothAckData = BluetoothAckData.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val current = jp.currentName
                jp.nextToken()
                // The key "object" differs from the property name ackData, so a rename must keep
                // parse and serializeFields in step.
                when (current) {
                    "object" -> ackData =  BluetoothAckData.parse(jp)
                    else -> e.a.a(current, this)
                }
                // After the nested parse, the parser sits on that object's closing brace, where
                // skipChildren does nothing. It only skips the object or array of an unrecognised
                // key.
                jp.skipChildren()
            }
            return BluetoothAckInfo(ackData = ackData)
        }

        override fun serializeFields(t: BluetoothAckInfo, jg: JsonGenerator) {
            jg.writeFieldName("object")
            BluetoothAckData.serialize(t.ackData, jg, true)
        }

    }

}
