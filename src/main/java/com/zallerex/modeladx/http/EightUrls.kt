/*
 * Wraps a list of URL strings, and its companion overrides f's members to read and write it as a
 * JSON object holding a single urls array through Jackson streaming. parseUrls keeps only the urls
 * field and passes other field names to e.a. serializeUrls writes just that field name and its
 * array.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.d
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class EightUrls(
    @JvmField val urls: List<String>
) : Serializable {
    companion object : f<EightUrls>() {
        private val empty: EightUrls = EightUrls(listOf())

        override fun getEmpty() = createEmpty()
        override fun parse(parser: JsonParser) = parseUrls(parser)
        override fun serializeFields(o: EightUrls, generator: JsonGenerator) =
            serializeUrls(o, generator)

        fun createEmpty(): EightUrls = empty
        fun parseUrls(jp: JsonParser): EightUrls {
            // A non-object value, for example null, is skipped and maps to the shared empty
            // instance with no URLs.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return createEmpty()
            }
            var FIELD_urls: List<String> = listOf()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "urls" -> FIELD_urls = d.h().arrayAdapter().parse(jp) as List<String>
                    else -> e.a(fieldName, this)
                }
                // This leaves the parser on the value's last token, so the loop's nextToken
                // reaches the next field or END_OBJECT.
                jp.skipChildren()
            }
            return EightUrls(FIELD_urls)
        }

        protected fun serializeUrls(t: EightUrls, jg: JsonGenerator) {
            jg.writeFieldName("urls")
            d.h().arrayAdapter().serialize(t.urls, jg, true)
        }
    }
}
