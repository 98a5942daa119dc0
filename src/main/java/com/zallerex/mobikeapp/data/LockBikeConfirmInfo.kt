/*
 * Reads and writes a response with a code, a message and a nested LBCIStatus. parse walks the
 * outer object's fields and hands the value under the key object to LBCIStatus.parse, which reads
 * from the same parser position. serializeFields mirrors this and writes the nested value back
 * under the key object, so the JSON key and the Kotlin name data differ in both directions.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class LockBikeConfirmInfo(
    @JvmField val code: Int,
    @JvmField val message: String,
    @JvmField val data: LBCIStatus) : Serializable {

    companion object : f<LockBikeConfirmInfo>() {
        override fun getEmpty() = empty
        @JvmField val empty = LockBikeConfirmInfo(0, "", LBCIStatus.empty)

        override fun parse(jp: JsonParser): LockBikeConfirmInfo {
            // A non-object value such as null is skipped whole and gives empty, with code 0,
            // message "" and LBCIStatus.empty.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var code = 0
            var message = ""
            // Starting from LBCIStatus.empty means a reply without the key object still yields a
            // non-null data.
            var data = LBCIStatus.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "code" -> code = jp.valueAsInt
                    "message" -> message = jp.getValueAsString("")
                    // "data" is sent under the key "object"
                    "object" -> data = LBCIStatus.parse(jp)
                    // unrecognized field
                    else -> e.a(fieldName, this)
                }
                // If a nested object or array is still open under the current key, skipChildren
                // jumps to its end, so the loop's next nextToken lands on the following key.
                jp.skipChildren()
            }
            return LockBikeConfirmInfo(code, message, data)
        }

        override fun serializeFields(t: LockBikeConfirmInfo, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeStringField("message", t.message)
            jg.writeFieldName("object")
            LBCIStatus.serialize(t.data, jg, true)
        }
    }
}
