/*
 * Reads and writes a response made of a numeric code, a message and a SellingListData payload with
 * Jackson streaming. Each field starts at its empty value and is overwritten when its key appears.
 * Unknown keys go to e.a, and skipChildren then passes over their values.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class SellingList(@JvmField val code: Int, @JvmField val message: String, @JvmField val data: SellingListData) : Serializable {

    companion object : f<SellingList>() {
        override fun getEmpty() = empty
        /**
         * parse also returns this for non-object input, and an object with none of the three keys
         * parses to an equal instance.
         */
        @JvmField val empty: SellingList = SellingList(0, "", SellingListData.empty)

        override fun parse(jp: JsonParser): SellingList {
            // not an object: skip the value and fall back to the empty instance
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var code: Int = 0
            var message: String = ""
            var data: SellingListData = SellingListData.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "code" -> {
                        // A non-numeric code reads as 0, so a code of 0 does not prove the key was
                        // present.
                        code = jp.valueAsInt
                    }
                    "message" -> {
                        message = jp.getValueAsString("")
                    }
                    "data" -> {
                        // The payload is parsed by SellingListData.parse and written by
                        // SellingListData.serialize, so both directions of the nested data depend
                        // on that type's companion.
                        data = SellingListData.parse(jp)
                    }
                    else -> {
                        e.a(fieldName, SellingList.Companion)
                    }
                }
                jp.skipChildren()
            }
            return SellingList(code, message, data)
        }

        override fun serializeFields(t: SellingList, jg: JsonGenerator) {
            jg.run {
                writeNumberField("code", t.code)
                writeStringField("message", t.message)
                writeFieldName("data")
                SellingListData.serialize(t.data, jg, true)
            }
        }
    }
}
