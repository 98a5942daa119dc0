/*
 * Models one operation card: title and body text, an optional image, button label and landing
 * action, a start and end time, a frequency and a drawable id. Its companion, which extends f,
 * parses a card from a JSON object and writes one back under the same keys, so a written card
 * reads back equal. The optional strings pass through nullOrNonEmptyString both ways, and title
 * and body are plain string fields.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.IOException
import java.io.Serializable

data class OperationCard(
    val title: String,
    val body: String,
    val image: String?,
    val actionTitle: String?,
    val action: String?,
    val startTime: Long,
    val endTime: Long,
    val frequency: Int,
    val drawableId: Int
) : Serializable {

    /**
     * Leaves image, actionTitle and action null, and sets startTime, endTime and frequency to 0.
     */
    constructor(title: String, body: String, drawableId: Int) : this(
        title, body, null, null, null, 0, 0, 0, drawableId
    )

    companion object : f<OperationCard>() {
        override fun getEmpty() = empty

        @JvmField val empty = OperationCard("", "", null, null, null, 0L, 0L, 0, 0)

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): OperationCard {
            // anything but an object is skipped and read as the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Every local starts at the value used by empty. So {"title":"A"} parses to empty with
            // only the title changed to "A".
            var image: String? = null
            var title = ""
            var body = ""
            var actionTitle: String? = null
            var action: String? = null
            var frequency = 0
            var drawableId = 0
            var startTime = 0L
            var endTime = 0L
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // Keys differ from property names: "button" fills actionTitle, "imgUrl" fills
                // image and "landingUrl" fills action. getValueAsString("") returns "" for a JSON
                // null or a nested value, which keeps title and body non-null.
                when (fieldName) {
                    "startTime" -> startTime = jp.valueAsLong
                    "endTime" -> endTime = jp.valueAsLong
                    "button" -> actionTitle = nullOrNonEmptyString.parse(jp)
                    "imgUrl" -> image = nullOrNonEmptyString.parse(jp)
                    "frequency" -> frequency = jp.valueAsInt
                    "body" -> body = jp.getValueAsString("")
                    "title" -> title = jp.getValueAsString("")
                    "drawableId" -> drawableId = jp.valueAsInt
                    "landingUrl" -> action = nullOrNonEmptyString.parse(jp)
                    else -> e.a(fieldName, OperationCard)
                }
                // Skips the rest of a nested value that was not consumed, such as an object under
                // an unknown key, so the next nextToken lands on a field name.
                jp.skipChildren()
            }
            return OperationCard(title, body, image, actionTitle, action, startTime, endTime, frequency, drawableId)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: OperationCard, jg: JsonGenerator) {
            jg.writeStringField("title", t.title)
            jg.writeStringField("body", t.body)
            jg.writeFieldName("imgUrl")
            nullOrNonEmptyString.serialize(t.image, jg, true)
            jg.writeFieldName("button")
            nullOrNonEmptyString.serialize(t.actionTitle, jg, true)
            jg.writeFieldName("landingUrl")
            nullOrNonEmptyString.serialize(t.action, jg, true)
            jg.writeNumberField("startTime", t.startTime)
            jg.writeNumberField("endTime", t.endTime)
            jg.writeNumberField("frequency", t.frequency)
            jg.writeNumberField("drawableId", t.drawableId)
        }
    }
}
