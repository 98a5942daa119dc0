/*
 * Converts an event-tracking object to and from JSON. Its string keys "1", "8", "18" and "120"
 * each hold a nested URL holder, and each holder's own companion reads and writes its value.
 * readEventTracking starts every slot at that holder's empty default, so a missing key leaves an
 * empty holder rather than null. writeEventTracking writes all four keys in that same order. The
 * companion connects to the base f through getEmpty, parse and serializeFields.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class EventTracking(
        val one: OneUrls,
        val eight: EightUrls,
        val eighteen: EighteenUrls,
        val OneHundredTwenty: OneHundredTwentyUrls) : Serializable {

    companion object : f<EventTracking>() {

        private val empty = com.zallerex.modeladx.http.EventTracking(one = OneUrls.emptyValue(), eight = EightUrls.createEmpty(), eighteen = EighteenUrls.emptyInstance(), OneHundredTwenty = OneHundredTwentyUrls.emptyValue())

        override fun getEmpty(): EventTracking = emptyInstance()

        override fun parse(parser: JsonParser): EventTracking = readEventTracking(parser)

        override fun serializeFields(o: EventTracking, generator: JsonGenerator) {
            writeEventTracking(t = o, jg = generator)
        }

        fun emptyInstance(): com.zallerex.modeladx.http.EventTracking = empty

        /**
         * Returns the shared empty instance when the current token is not START_OBJECT. For
         * example, {"18": null} gives an EventTracking whose eighteen is
         * EighteenUrls.emptyInstance(), because readEighteenUrls turns away the null token.
         */
        fun readEventTracking(jp: JsonParser): com.zallerex.modeladx.http.EventTracking {
            if (jp.currentToken() !== JsonToken.START_OBJECT) {
                jp.skipChildren()
                return emptyInstance()
            }
            var one: OneUrls = OneUrls.emptyValue()
            var eight: EightUrls = EightUrls.createEmpty()
            var eighteen: EighteenUrls = EighteenUrls.emptyInstance()
            var OneHundredTwenty: OneHundredTwentyUrls = OneHundredTwentyUrls.emptyValue()

            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // The name is read while the parser is still on FIELD_NAME. Moving ahead puts each
                // nested reader on its value's first token, which is what their START_OBJECT
                // checks expect.
                jp.nextToken()

                when (fieldName) {
                    "1" -> one = OneUrls.parseBody(jp)
                    "8" -> eight = EightUrls.parseUrls(jp)
                    "18" -> eighteen = EighteenUrls.readEighteenUrls(jp)
                    "120" -> OneHundredTwenty = OneHundredTwentyUrls.parseBody(jp)
                    else -> e.a(fieldName, this)
                }
                // The value of an unknown key may be a whole object or array, and skipping it
                // keeps the loop lined up on field names.
                jp.skipChildren()
            }
            return com.zallerex.modeladx.http.EventTracking(one, eight, eighteen, OneHundredTwenty)
        }

        protected fun writeEventTracking(t: com.zallerex.modeladx.http.EventTracking, jg: JsonGenerator) {
            // All four fields are always written, even when they equal their empty defaults.
            jg.writeFieldName("1")
            OneUrls.serialize(t.one, jg, true)
            jg.writeFieldName("8")
            EightUrls.serialize(t.eight, jg, true)
            jg.writeFieldName("18")
            EighteenUrls.serialize(t.eighteen, jg, true)
            jg.writeFieldName("120")
            OneHundredTwentyUrls.serialize(t.OneHundredTwenty, jg, true)
        }
    }
}
