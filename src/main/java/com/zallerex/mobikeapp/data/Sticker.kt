/*
 * Maps a sticker between Kotlin and a JSON object, where the keys imgUrl and collectedNum stand
 * for image and collectedUsersCount. Parsing walks the fields one by one and keeps defaults for
 * absent keys. serializeFields writes all four keys back in a fixed order.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.IOException
import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class Sticker(
        @JvmField val index: Int,
        @JvmField val name: String,
        @JvmField val image: String?,
        @JvmField val collectedUsersCount: Int
): Serializable {

    companion object : f<Sticker>() {
        override fun getEmpty() = empty
        @JvmField val empty = Sticker(0, "", null, 0)

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): Sticker {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            // These defaults match empty, so an object with no known keys parses to a Sticker
            // equal to empty.
            var index = 0
            var name = ""
            var image: String? = null
            var collectedUsersCount = 0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "index" -> index = jp.intValue
                    "name" -> name = jp.getValueAsString("")
                    "imgUrl" -> image = nullOrNonEmptyString.parse(jp)
                    "collectedNum" -> collectedUsersCount = jp.intValue
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return Sticker(index, name, image, collectedUsersCount)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: Sticker, jg: JsonGenerator) {
            jg.writeNumberField("index", t.index)
            jg.writeStringField("name", t.name)

            jg.writeFieldName("imgUrl")
            nullOrNonEmptyString.serialize(t.image, jg, true)

            jg.writeNumberField("collectedNum", t.collectedUsersCount)
        }
    }
}
