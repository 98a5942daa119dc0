/*
 * Reads and writes a screenshot's aspect ratio, height, url and width as one flat JSON object
 * using Jackson's streaming API. parseScreenshots walks the fields in any order, filling locals
 * whose defaults stand in for absent fields. Input that is not an object yields the shared empty
 * instance. The companion's overrides forward to parseScreenshots, that instance and
 * serializeValue.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class Screenshots (@JvmField val aspectRatio : Int, @JvmField val height : Int, @JvmField val url : String, @JvmField val width : Int) : Serializable {

    companion object : f<Screenshots>() {

        /**
         * Zero numbers and an empty url, shared by every empty result.
         */
        private val empty = Screenshots(0, 0, "", 0)

        fun getEmptyScreenshots() : Screenshots = empty

        fun parseScreenshots(jp: JsonParser): Screenshots {
            // anything but an object is skipped and read as the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) { jp.skipChildren(); return getEmptyScreenshots() }
            // Defaults survive for absent fields: {"width":640,"height":480,"url":"a.png"} gives
            // Screenshots(0, 480, "a.png", 640).
            var aRatio: Int = 0
            var hei: Int = 0
            var u: String = ""
            var wi: Int = 0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Steps onto the value so the reads below see it; a null url reads as "" and a
                // null or non-numeric number field reads as 0.
                jp.nextToken()
                when (fieldName) {
                    "aspectRatio" -> aRatio = jp.valueAsInt
                    "height" -> hei = jp.valueAsInt
                    "url" -> u = jp.getValueAsString("")
                    "width" -> wi = jp.valueAsInt
                    else -> e.a(fieldName, this)
                }
                // A nested object or array under any key is skipped whole here, keeping the loop
                // on field names.
                jp.skipChildren()
            }
            return Screenshots (aRatio, hei, u, wi)
        }

        override fun parse(jp: JsonParser): Screenshots? = parseScreenshots(jp)

        override fun getEmpty(): Screenshots? = getEmptyScreenshots()

        override fun serializeFields(t: Screenshots, jg: JsonGenerator) {
            serializeValue(t, jg)
        }

        protected fun serializeValue(t : Screenshots, jg: JsonGenerator) {
            // Writes all four fields every time, in this fixed order, whatever order the input
            // had.
            jg.writeNumberField("aspectRatio", t.aspectRatio)
            jg.writeNumberField("height", t.height)
            jg.writeStringField("url", t.url)
            jg.writeNumberField("width", t.width)
        }
    }
}
