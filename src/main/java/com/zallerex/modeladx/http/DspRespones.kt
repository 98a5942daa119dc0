/*
 * Holds a response made of an ad list and a request id, and its companion overrides the members of
 * f so Jackson streaming can read and write it. parse hands off to parseResponse, which walks one
 * JSON object field by field. serializeFields hands off to serializeResponse, which writes the two
 * fields without opening or closing an object itself.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class DspRespones(
    @JvmField val ads: List<Ad>,
    @JvmField val requestId: String
) : Serializable {
    companion object : f<DspRespones>() {
        private val empty: DspRespones = DspRespones(listOf(), "")

        override fun getEmpty() = createEmpty()
        override fun parse(parser: JsonParser) = parseResponse(parser)
        override fun serializeFields(o: DspRespones, generator: JsonGenerator) =
            serializeResponse(o, generator)

        fun createEmpty(): DspRespones = empty
        fun parseResponse(jp: JsonParser): DspRespones {
            // Any token other than an object start, such as null or an array, is skipped whole and
            // yields the shared empty instance.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return createEmpty()
            }
            // Missing fields keep these defaults, so {} parses to an empty ad list and an empty
            // requestId.
            var FIELD_ads: List<Ad> = listOf()
            var FIELD_requestId = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "ads" -> FIELD_ads = Ad.arrayAdapter().parse(jp) as List<Ad>
                    "requestId" -> FIELD_requestId = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                // skipChildren steps past any nested structure left unread and does nothing on
                // scalars, so the next nextToken lands on a field name or END_OBJECT.
                jp.skipChildren()
            }
            return DspRespones(FIELD_ads, FIELD_requestId)
        }

        protected fun serializeResponse(t: DspRespones, jg: JsonGenerator) {
            jg.writeFieldName("ads")
            Ad.arrayAdapter().serialize(t.ads, jg, true)
            jg.writeStringField("requestId", t.requestId)
        }
    }
}
