/*
 * Converts push payload JSON into PushInfo and back. parse starts at an object's opening brace,
 * assigns each known field by name and builds a PushInfo from the collected values, while
 * serializeFields writes the seven fields as name/value pairs in a fixed order.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class PushInfo(
        @JvmField val activityId: String,

        @JvmField val body: String,

        @JvmField val deepLink: String,

        @JvmField val logo: String,

        @JvmField val title: String,

        @JvmField val userId: String,

        @JvmField val tab: Int
) : Serializable {
    companion object : f<PushInfo>() {
        override fun getEmpty() = empty
        @JvmField val empty = PushInfo("", "", "", "", "", "", 0)

        override fun parse(jp: JsonParser): PushInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Fields absent from the JSON keep these defaults, which match the empty instance.
            var activityId = ""

            var body = ""

            var deepLink = ""

            var logo = ""

            var title = ""

            var userId = ""

            var tab = 0

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                var curName = jp.currentName

                // Moves from the field name to its value token, which each branch below reads.
                jp.nextToken()

                // A repeated key overwrites the earlier value; strings fall back to the default
                // for null or non-scalar values, and "tab" accepts numeric strings, so "2" gives 2
                // and 2.9 gives 2.
                when (curName) {
                    "activityId" -> activityId = jp.getValueAsString("")

                    "body" -> body = jp.getValueAsString("")

                        "deepLink" -> deepLink = jp.getValueAsString("")

                        "logo" -> logo = jp.getValueAsString("")

                        "title" -> title = jp.getValueAsString("")

                        "userId" -> userId = jp.getValueAsString("")

                        "tab" -> tab = jp.valueAsInt

                        else -> {
                            e.a(curName, this)
                        }
                }
                // Consumes any nested object or array left by a value, so the next nextToken lands
                // on a field name; after a scalar it does nothing.
                jp.skipChildren()
            }

            return PushInfo(activityId, body, deepLink, logo, title, userId, tab)
        }

        override fun serializeFields(t: PushInfo, jg: JsonGenerator) {
            jg.writeStringField("activityId", t.activityId)

            jg.writeStringField("body", t.body)

            jg.writeStringField("deepLink", t.deepLink)

            jg.writeStringField("logo", t.logo)

            jg.writeStringField("title", t.title)

            jg.writeStringField("userId", t.userId)

            jg.writeNumberField("tab", t.tab)

        }

    }
}
