/*
 * Converts between an immutable EighteenUrls and a JSON object holding one "urls" string array,
 * using Jackson's streaming parser and generator. The companion connects to the base f through
 * getEmpty, parse and serializeFields, which hand off to readEighteenUrls and writeEighteenUrls.
 * The list itself goes through the array adapter reached via d.h().
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.d
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class EighteenUrls(
        val urls: List<String>) : Serializable {

    companion object : f<EighteenUrls>() {

        private val empty = com.zallerex.modeladx.http.EighteenUrls(urls = listOf())

        override fun getEmpty(): EighteenUrls = emptyInstance()

        override fun parse(parser: JsonParser): EighteenUrls = readEighteenUrls(parser)

        override fun serializeFields(o: EighteenUrls, generator: JsonGenerator) {
            writeEighteenUrls(t = o, jg = generator)
        }

        fun emptyInstance(): com.zallerex.modeladx.http.EighteenUrls = empty

        /**
         * The parser must be on the object's START_OBJECT. Any other token, such as null, is
         * skipped, and the method returns the same shared empty instance.
         */
        fun readEighteenUrls(jp: JsonParser): com.zallerex.modeladx.http.EighteenUrls {
            if (jp.currentToken() !== JsonToken.START_OBJECT) {
                jp.skipChildren()
                return emptyInstance()
            }
            var urls: List<String> = listOf()

            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                when (fieldName) {
                    "urls" -> urls = d.h().arrayAdapter().parse(jp) as List<String>
                    else -> e.a(fieldName, this)
                }
                // For an unrecognised name whose value is an object or array, this skips the whole
                // value. The next nextToken then lands on a field name or END_OBJECT.
                jp.skipChildren()
            }
            return com.zallerex.modeladx.http.EighteenUrls(urls)
        }

        protected fun writeEighteenUrls(t: com.zallerex.modeladx.http.EighteenUrls, jg: JsonGenerator) {
            jg.writeFieldName("urls")
            d.h().arrayAdapter().serialize(t.urls, jg, true)
        }
    }
}
