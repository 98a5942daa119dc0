/*
 * Converts a ticket with a status, a code and an image URL to and from JSON, using Jackson's
 * streaming parser and generator. The companion's parse reads one JSON object field by field into
 * local defaults and builds the ticket only once the closing brace is reached. serializeFields
 * writes the same three names back in a fixed order, without writing the object's braces. Input
 * that is not an object yields the shared empty ticket rather than an error.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class MiniBusTicket(val ticketStatus: Int,
                         val ticketCode: String,
                         val ticketImgUrl: String) : Serializable {
    companion object : f<MiniBusTicket>() {

        /**
         * A single instance is returned for every non-object input, and all its fields are
         * read-only vals.
         */
        private val empty = MiniBusTicket(0, "", "")

        override fun getEmpty(): MiniBusTicket = empty

        override fun parse(jp: JsonParser): MiniBusTicket {
            // Any other value, such as null or an array, is skipped whole, so the parser ends up
            // past it.
            if (jp.currentToken() != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }

            var ticketStatus = 0
            var ticketCode = ""
            var ticketImgUrl = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // handle each field
                when (fieldName) {
                    "ticketStatus" -> {
                        ticketStatus = jp.intValue
                    }
                    "ticketCode" -> {
                        ticketCode = jp.getValueAsString("")
                    }
                    "ticketImgUrl" -> {
                        ticketImgUrl = jp.getValueAsString("")
                    }
                    else -> {
                        // unhandled field
                        e.a.a(fieldName, this)
                    }
                }

                // If the value is an object or array that was left unread, this moves to its
                // closing token so the next nextToken lands on a field name. For scalar values it
                // does nothing.
                jp.skipChildren()
            }

            return MiniBusTicket(ticketStatus, ticketCode, ticketImgUrl)
        }

        override fun serializeFields(t: MiniBusTicket, jg: JsonGenerator) {
            jg.writeNumberField("ticketStatus", t.ticketStatus)
            jg.writeStringField("ticketCode", t.ticketCode)
            jg.writeStringField("ticketImgUrl", t.ticketImgUrl)
        }
    }
}
