package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.d
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * Has the same shape as OneHundredTwentyUrls: an absent "urls" key or a non-object body gives an
 * empty list.
 */
data class OneUrls(val urls: List<String>): Serializable {

    companion object : f<OneUrls>() {

        /**
         * This single instance is returned for every empty parse result.
         */
        private val empty = OneUrls(emptyList())

        override fun getEmpty(): OneUrls {
            return emptyValue()
        }

        override fun parse(parser: JsonParser): OneUrls {
            return parseBody(parser)
        }

        override fun serializeFields(o: OneUrls, generator: JsonGenerator) {
            writeBody(o, generator)
        }

        fun emptyValue(): OneUrls {
            return empty
        }

        fun parseBody(jp: JsonParser): OneUrls {
            val token = jp.currentToken
            // Skipping the whole non-object value leaves the parser positioned after it.
            if (token != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return emptyValue()
            }
            var urls: List<String> = emptyList()

            // If "urls" appears twice, the later value replaces the earlier one.
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "urls" -> urls = d.h().arrayAdapter().parse(jp) as List<String>

                    else -> e.a(fieldName, OneUrls)
                }
                // Skips any unread nested value so the next iteration starts on a key.
                jp.skipChildren()
            }
            return OneUrls(urls)
        }

        protected  fun writeBody(t: OneUrls, jg: JsonGenerator) {
            jg.writeFieldName("urls")
            // Writes only this field; the caller writes the object braces.
            d.h().arrayAdapter().serialize(t.urls, jg, true)
        }

    }

}
