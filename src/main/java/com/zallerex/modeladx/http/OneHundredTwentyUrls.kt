package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.d
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * A missing "urls" key, or a non-object body, gives an empty list rather than null.
 */
data class OneHundredTwentyUrls(val urls: List<String>): Serializable {

    companion object : f<OneHundredTwentyUrls>() {

        /**
         * This instance is shared by every empty parse result.
         */
        private val empty = OneHundredTwentyUrls(emptyList())

        override fun getEmpty(): OneHundredTwentyUrls {
            return emptyValue()
        }

        override fun parse(parser: JsonParser): OneHundredTwentyUrls {
            return parseBody(parser)
        }

        override fun serializeFields(o: OneHundredTwentyUrls, generator: JsonGenerator) {
            writeBody(o, generator)
        }

        fun emptyValue(): OneHundredTwentyUrls {
            return empty
        }

        fun parseBody(jp: JsonParser): OneHundredTwentyUrls {
            val token = jp.currentToken
            // A non-object value is skipped as a whole, so the next token the caller reads follows
            // it.
            if (token != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return emptyValue()
            }
            var urls: List<String> = emptyList()

            // Each pass reads one key, moves to its value, and then consumes it. A repeated key
            // keeps its last value.
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "urls" -> urls = d.h().arrayAdapter().parse(jp) as List<String>

                    else -> e.a(fieldName, OneHundredTwentyUrls)
                }
                // Consumes any nested value that the when branch did not read, keeping the loop
                // aligned on the next key.
                jp.skipChildren()
            }
            return OneHundredTwentyUrls(urls)
        }

        protected  fun writeBody(t: OneHundredTwentyUrls, jg: JsonGenerator) {
            // Writes only this field; the opening and closing of the object are left to the
            // caller.
            jg.writeFieldName("urls")
            d.h().arrayAdapter().serialize(t.urls, jg, true)
        }

    }

}
