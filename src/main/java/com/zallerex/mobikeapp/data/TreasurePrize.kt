/*
 * Maps the precious object, an image URL and a name, onto TreasurePrize's logo and name with
 * Jackson's streaming parser and generator.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

/**
 *
 *    "precious": {
                "imageUrl": "",
                "name": "冰之王妃"
            }

 */
data class TreasurePrize(val logo: String?, val name: String) : Serializable {
    companion object : f<TreasurePrize>() {
        override fun getEmpty() = empty
        @JvmField val empty: TreasurePrize = TreasurePrize(null, "")

        override fun parse(jp: JsonParser): TreasurePrize {
            // A null or non-object value yields empty, with no logo and an empty name.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return TreasurePrize.empty
            }

            var logo: String? = null
            var name: String = ""

            // The object is read key by key until its END_OBJECT, and absent keys keep the
            // defaults above.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // A name that is null or not a scalar is read as the empty string.
                when (fieldName) {
                    "imageUrl" -> logo = nullOrNonEmptyString.parse(jp)
                    "name" -> name = jp.getValueAsString("")
                    else -> e.a(fieldName, TreasurePrize)
                }

                // Skips any nested value left unread, so the next nextToken lands on a key.
                jp.skipChildren()
            }
            return TreasurePrize(logo, name)
        }

        override fun serializeFields(t: TreasurePrize, jg: JsonGenerator) {
            jg.writeFieldName("imageUrl")
            nullOrNonEmptyString.serialize(t.logo,jg,true)

            jg.writeStringField("name", t.name)
        }
    }
}
