/*
 * Converts a JSON object with code and msg keys to and from LockBikePrepareCommon. parse expects
 * the parser on the object's start token, loops over key/value pairs until the matching end token
 * and builds the instance once at the end. serializeFields writes the two keys without opening or
 * closing the object itself.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class LockBikePrepareCommon(
    @JvmField val code: Int,
    @JvmField val msg: String
) : Serializable {

    companion object : f<LockBikePrepareCommon>() {
        override fun getEmpty() = empty
        @JvmField val empty = LockBikePrepareCommon(0, "")

        override fun parse(jp: JsonParser): LockBikePrepareCommon {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var code = 0
            var msg = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // valueAsInt turns a numeric string such as "7" into 7 and gives 0 for null or
                // non-numeric text; getValueAsString("") turns a null into an empty string.
                when (fieldName) {
                    "code" -> code = jp.valueAsInt
                    "msg" -> msg = jp.getValueAsString("")
                    // unrecognized field
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return LockBikePrepareCommon(code, msg)
        }

        override fun serializeFields(t: LockBikePrepareCommon, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeStringField("msg", t.msg)
        }
    }
}
