package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * Every string defaults to "" and the nested values default to their emptyValue(), so no parsed
 * field is ever null.
 */
data class PubContent(val description:String,val cta:String,val icon:Icon,val screenshots:Screenshots,val landingURL:String,val rating:String,val title:String):Serializable{
    companion object : f<PubContent>() {

        /**
         * Field order here must match the constructor: description, cta, icon, screenshots,
         * landingURL, rating, title.
         */
        private val empty = PubContent("","", Icon.emptyInstance(),Screenshots.getEmptyScreenshots(),"","","")

        override fun getEmpty(): PubContent {
            return emptyValue()
        }

        override fun parse(jp: JsonParser): PubContent {
            return parseBody(jp)
        }

        override fun serializeFields(o: PubContent, g: JsonGenerator) {
            writeBody(o, g)
        }

        /**
         * Writes fields only; the caller opens and closes the object. The output keys match those
         * accepted by parseBody, so a written value parses back.
         */
        protected fun writeBody(t: PubContent, jg: JsonGenerator) {
            jg.writeStringField("description", t.description)
            jg.writeStringField("cta", t.cta)
            jg.writeFieldName("icon")
            Icon.serialize(t.icon, jg, true)
            jg.writeFieldName("screenshots")
            Screenshots.serialize(t.screenshots, jg, true)
            jg.writeStringField("landingURL", t.landingURL)
            jg.writeStringField("rating", t.rating)
            jg.writeStringField("title", t.title)
        }


        fun emptyValue(): PubContent {
            return empty
        }

        fun parseBody(jp: JsonParser): PubContent {
            val token = jp.currentToken
            // Non-object input is skipped whole and maps to the shared empty instance.
            if (token != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return emptyValue()
            }
            // Defaults hold for any key absent from the input. A repeated key keeps its last
            // value.
            var icon = Icon.emptyInstance()
            var screenshots = Screenshots.getEmptyScreenshots()
            var description = ""
            var cta = ""
            var landingURL = ""
            var rating = ""
            var title = ""
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves onto the value. String fields read through getValueAsString(""), which
                // falls back to "" when the value cannot be read as a string.
                jp.nextToken()
                when (fieldName) {
                    "description" -> description=jp.getValueAsString("")
                    "cta" -> cta=jp.getValueAsString("")
                    "icon" -> icon= Icon.readIcon(jp)
                    "screenshots" -> screenshots= Screenshots.parseScreenshots(jp)
                    "landingURL" -> landingURL=jp.getValueAsString("")
                    "rating" -> rating=jp.getValueAsString("")
                    "title" -> title=jp.getValueAsString("")
                    else -> e.a(fieldName, PubContent)
                }
                // Consumes any nested value left unread, such as an object under an unrecognized
                // key, so the loop resumes on the next key.
                jp.skipChildren()
            }
            return PubContent(description, cta, icon, screenshots, landingURL, rating, title)
        }

    }
}
