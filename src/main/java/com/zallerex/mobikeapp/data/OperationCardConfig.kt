/*
 * Wraps the list of operation cards that arrives under the key "operationCard". The companion,
 * which extends f, reads that list with OperationCard.arrayAdapter() and writes it back under the
 * same key.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.IOException
import java.io.Serializable

data class OperationCardConfig(
    val cards: List<OperationCard>
) : Serializable {

    companion object : f<OperationCardConfig>() {
        override fun getEmpty() = empty

        @JvmField val empty = OperationCardConfig(emptyList())

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): OperationCardConfig {
            // anything but an object is skipped and read as the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Stays empty when the key is absent, so an object without "operationCard" parses to a
            // value equal to empty.
            var cards: List<OperationCard> = emptyList()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "operationCard" -> cards = OperationCard.arrayAdapter().parse(jp)
                    else -> e.a(fieldName, OperationCardConfig)
                }
                // An unknown key whose value is an object or array leaves the parser on its start
                // token. skipChildren carries the parser past it so the loop sees the next field
                // name.
                jp.skipChildren()
            }
            return OperationCardConfig(cards)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: OperationCardConfig, jg: JsonGenerator) {
            jg.writeFieldName("operationCard")
            OperationCard.arrayAdapter().serialize(t.cards, jg, true)
        }
    }
}
