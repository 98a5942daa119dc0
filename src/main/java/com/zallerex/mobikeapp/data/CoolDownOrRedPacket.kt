/*
 * Converts between CoolDownOrRedPacket and a JSON object holding code, message and a nested data
 * object, using Jackson's streaming API. parse walks the object's fields and hands the data value
 * to CoolDownOrRedPacketData.parse. serializeFields writes the same three fields back.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class CoolDownOrRedPacket(
    val code: Int,
    val message: String,
    val data: CoolDownOrRedPacketData
) : Serializable {
    companion object : f<CoolDownOrRedPacket>() {
        override fun getEmpty() = empty
        @JvmField val empty = CoolDownOrRedPacket(0, "", CoolDownOrRedPacketData.empty)

        override fun parse(jp: JsonParser): CoolDownOrRedPacket {
            // Expects the parser to be on START_OBJECT already; any other value is skipped and
            // empty is returned.
            if(jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var code = 0
            var message = ""
            var data = CoolDownOrRedPacketData.empty

            while(jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when(fieldName) {
                    "code" -> code = jp.valueAsInt
                    "message" -> message = jp.getValueAsString("")
                    "data" -> data = CoolDownOrRedPacketData.parse(jp)
                    else -> e.a(fieldName, this)
                }
                // Skips an unknown field's object or array value. After the nested data parse, the
                // parser already sits on that object's END_OBJECT, so nothing moves.
                jp.skipChildren()
            }
            return CoolDownOrRedPacket(code, message, data)
        }

        override fun serializeFields(t: CoolDownOrRedPacket, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeStringField("message", t.message)
            jg.writeFieldName("data")
            CoolDownOrRedPacketData.serialize(t.data, jg, true)
        }
    }
}
