/*
 * Reads and writes Optional values as a JSON object whose single "some" field holds the wrapped
 * value, with the field absent meaning None. parse walks the object's fields, hands the "some"
 * value to org and passes any other field name to e.a; serialize writes the field only for a
 * present value.
 */
package com.zallerex.jsonadapter

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import org.snailya.kotlinparsergenerator.d
import org.snailya.kotlinparsergenerator.e

/**
 * Converts a [d]<T> to a [d] of Optional<T>, covers the nullable type.
 */
fun <T : Any> d<T>.optionalAdapter() : d<Optional<T>> = createOptionalAdapter(this)

fun <T: Any> createOptionalAdapter(org: d<T>) = object : d<Optional<T>>() {
    private val empty: Optional<T> = None

    override fun parse(jp: JsonParser): Optional<T> {
        // Any token other than an object start, such as an array, yields None after skipChildren
        // moves past the whole value.
        if (jp.currentToken != JsonToken.START_OBJECT) {
            jp.skipChildren()
            return empty
        }
        var some: T? = null
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            val fieldName = jp.currentName
            jp.nextToken()
            when (fieldName) {
                // If "some" appears more than once, the last parsed value wins.
                optionalSomePropertyName -> some = org.parse(jp)
                else -> e.a(fieldName, this)
            }
            jp.skipChildren()
        }
        return if (some == null) None else Some(some)
    }

    override fun serialize(t: Optional<T>, jg: JsonGenerator, string: Boolean) {
        // When string is false, only the field and its value are written, with no braces around
        // them.
        if (string) {
            jg.writeStartObject()
        }
        if (t != None) {
            jg.writeFieldName(optionalSomePropertyName)
            org.serialize(t.toNullable()!!, jg, true)
        }
        if (string) {
            jg.writeEndObject()
        }
    }
}

private const val optionalSomePropertyName = "some"
