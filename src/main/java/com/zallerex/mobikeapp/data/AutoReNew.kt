/*
 * Holds an end time kept as a string and an integer price, parsed from and written to a flat JSON
 * object through its companion.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class AutoReNew(
        @JvmField val endTime: String,
        @JvmField val price: Int
) : Serializable {
    companion object : f<AutoReNew>() {
        override fun getEmpty(): AutoReNew
             = emptyAutoReNew

        override fun parse(jp: JsonParser): AutoReNew {
            // Input that is not an object, such as null, a number or an array, yields the shared
            // empty instance; for an array, skipChildren moves the parser to its end.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var endTime = ""
            // A price that is absent from the input stays 0.
            var price = 0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "endTime" -> endTime = jp.getValueAsString("")
                    "price" -> price = jp.valueAsInt
                    // field this class does not know
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return AutoReNew(endTime, price)
        }

        override fun serializeFields(t: AutoReNew, jg: JsonGenerator) {
            jg.writeStringField("endTime", t.endTime)
            jg.writeNumberField("price", t.price)
        }

        private val emptyAutoReNew: AutoReNew = AutoReNew(
                "", 0
        )
    }
}
