/*
 * Holds one step of a user guide (a title, a picture URL, lines of text and a step number) and
 * converts it to and from JSON. The companion's parse reads an object key by key into local
 * defaults and builds the instance only once the closing brace is reached. serializeFields writes
 * the four keys back in a fixed order. It uses the same d.h() array adapter for content that parse
 * uses, so both sides agree on the list format.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.d
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.IOException
import java.io.Serializable

data class MocarUserGuide(
    @JvmField val title: String,
    @JvmField val picUrl: String,
    @JvmField val content: List<String>,
    @JvmField val stepNo: Int

) : Serializable {
    companion object : f<MocarUserGuide>() {
        private val empty = MocarUserGuide("", "", listOf(), 0)

        override fun getEmpty() = empty

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): MocarUserGuide {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var title = ""
            var picUrl = ""
            var content = listOf<String>()
            // This stays 0 when stepNo is absent, and a value that valueAsInt cannot convert also
            // gives 0.
            var stepNo = 0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "title" -> title = jp.getValueAsString("")
                    "picUrl" -> picUrl = jp.getValueAsString("")
                    "content" -> content = d.h().arrayAdapter().parse(jp)
                    "stepNo" -> stepNo = jp.valueAsInt
                    // field this type does not know
                    else -> e.a(fieldName, this)
                }
                // This skips a nested value under an unknown key, so the loop stays aligned on key
                // tokens.
                jp.skipChildren()
            }
            return MocarUserGuide(title, picUrl, content, stepNo)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: MocarUserGuide, jg: JsonGenerator) {
            jg.writeStringField("title", t.title)
            jg.writeStringField("picUrl", t.picUrl)
            jg.writeFieldName("content")
            d.h().arrayAdapter().serialize(t.content, jg, true)
            jg.writeNumberField("stepNo", t.stepNo)
        }
    }
}
