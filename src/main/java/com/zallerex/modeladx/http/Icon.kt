/*
 * Reads and writes an icon's aspect ratio, height, url and width as a flat JSON object, using
 * Jackson's streaming API. The companion connects to the base f through getEmpty, parse and
 * serializeFields. readIcon fills four locals with defaults, replaces those whose keys appear, and
 * builds one Icon at the end.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class Icon(
        val aspectRatio: Int,
        val height: Int,
        val url: String,
        val width: Int) : Serializable {

    companion object : f<Icon>() {

        private val empty = com.zallerex.modeladx.http.Icon(aspectRatio = 0, height = 0, url = "", width = 0)

        override fun getEmpty(): Icon = emptyInstance()

        override fun parse(parser: JsonParser): Icon = readIcon(parser)

        override fun serializeFields(o: Icon, generator: JsonGenerator) {
            writeIcon(t = o, jg = generator)
        }

        fun emptyInstance(): com.zallerex.modeladx.http.Icon = empty

        fun readIcon(jp: JsonParser): com.zallerex.modeladx.http.Icon {
            if (jp.currentToken() !== JsonToken.START_OBJECT) {
                jp.skipChildren()
                return emptyInstance()
            }
            // These are the defaults kept for absent keys: 0 for each number and an empty url.
            var aspectRatio = 0
            var height = 0
            var url = ""
            var width = 0

            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                when (fieldName) {
                    "aspectRatio" -> aspectRatio = jp.getValueAsInt()
                    "height" -> height = jp.getValueAsInt()
                    "url" -> url = jp.getValueAsString("")
                    "width" -> width = jp.getValueAsInt()
                    else -> e.a(fieldName, this)
                }
                // This skips an object or array given under an unknown key, and does nothing after
                // a scalar value.
                jp.skipChildren()
            }
            return com.zallerex.modeladx.http.Icon(aspectRatio, height, url, width)
        }

        protected fun writeIcon(t: com.zallerex.modeladx.http.Icon, jg: JsonGenerator) {
            jg.writeNumberField("aspectRatio", t.aspectRatio)
            jg.writeNumberField("height", t.height)
            jg.writeStringField("url", t.url)
            jg.writeNumberField("width", t.width)
        }
    }
}
