// Stand-in for the JSON parser-generator library (org.snailya.kotlinparsergenerator), which no
// registry serves: its adapters, over Jackson, written from their callers.
package org.snailya.kotlinparsergenerator

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser

/**
 * The adapter of an integer-valued enum: reads the integer and finds the constant holding it,
 * falling back to the given constant for an unknown value.
 */
open class c_2<T : b>(private val values: Array<T>, private val fallback: T) : d<T>() {

    fun fromValue(value: Int): T = values.firstOrNull { it.value == value } ?: fallback

    override fun parse(jp: JsonParser): T = fromValue(jp.getValueAsInt(fallback.value))

    override fun serialize(t: T, jg: JsonGenerator, writeEnclosing: Boolean) {
        jg.writeNumber(t.value)
    }

    override fun serialize(t: T): String = t.value.toString()
}
