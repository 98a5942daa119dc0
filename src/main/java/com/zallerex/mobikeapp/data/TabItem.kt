/*
 * Converts a service tab between Kotlin and JSON, where the keys serviceName and serviceType carry
 * title and tripType. The two flags pass through intToBoolean in both directions, so the JSON
 * holds them in whatever form that converter reads and writes. Parsing keeps defaults for absent
 * keys and returns empty for a value that is not an object.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.IOException
import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class TabItem(
        @JvmField val title: String,
        @JvmField val tripType: Int,
        @JvmField val sequence: Int,
        @JvmField val isRedPoint: Boolean,
        @JvmField val isSelected: Boolean
): Serializable {

    companion object: f<TabItem>() {
        override fun getEmpty() = empty
        @JvmField val empty = TabItem("", 0, 0, false, false)

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): TabItem {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var title = ""
            var tripType = 0
            var sequence = 0
            var isRedPoint = false
            var isSelect = false
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "serviceName" -> title = jp.getValueAsString("")
                    "serviceType" -> tripType = jp.intValue
                    "sequence" -> sequence = jp.intValue
                    "redPoint" -> isRedPoint = intToBoolean.parse(jp)
                    "selected" -> isSelect = intToBoolean.parse(jp)
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            // Arguments are positional: swapping isRedPoint and isSelect would still compile but
            // flip the two flags, since both are Boolean.
            return TabItem(title, tripType, sequence, isRedPoint, isSelect)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: TabItem, jg: JsonGenerator) {
            jg.writeStringField("serviceName", t.title)
            jg.writeNumberField("serviceType", t.tripType)
            jg.writeNumberField("sequence", t.sequence)

            // Each writeFieldName must come right before its value's serialize call; otherwise the
            // generator is asked for a value with no key inside an object and fails.
            jg.writeFieldName("redPoint")
            intToBoolean.serialize(t.isRedPoint, jg, true)

            jg.writeFieldName("selected")
            intToBoolean.serialize(t.isSelected, jg, true)
        }
    }
}
