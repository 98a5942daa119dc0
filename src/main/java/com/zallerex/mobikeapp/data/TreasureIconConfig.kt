/*
 * Reads and writes the icon config object with Jackson's streaming API, mapping the JSON keys
 * classicStatic and liteStatic onto the classic and lite properties. Both values pass through
 * nullOrNonEmptyString in each direction, and either one stays null when its key is absent.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

/*
  "iconConfig": {
    "classicStatic": "",
    "liteStatic": ""
  }
 */
data class TreasureIconConfig(
    val classic: String?,
    val lite: String?
) : Serializable {
    // json deserialize
    companion object : f<TreasureIconConfig>() {
        override fun getEmpty() = empty
        @JvmField val empty: TreasureIconConfig = TreasureIconConfig(null, null)

        override fun parse(jp: JsonParser): TreasureIconConfig {
            // Anything but an object, including null, gives empty, with both icons null.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return TreasureIconConfig.empty
            }
            var classic: String? = null
            var lite: String? = null

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves from the key to its value, which the when below reads.
                jp.nextToken()

                // Parser values. read token first
                when (fieldName) {
                    "classicStatic" -> classic = nullOrNonEmptyString.parse(jp)
                    "liteStatic" -> lite = nullOrNonEmptyString.parse(jp)
                    else -> e.a(fieldName, TreasureIconConfig)
                }

                // Discards a nested object or array that no branch consumed; after a scalar it is
                // a no-op.
                jp.skipChildren()
            }
            return TreasureIconConfig(classic, lite)
        }

        override fun serializeFields(t: TreasureIconConfig, jg: JsonGenerator) {
            jg.writeFieldName("classicStatic")
            nullOrNonEmptyString.serialize(t.classic, jg, true)

            jg.writeFieldName("liteStatic")
            nullOrNonEmptyString.serialize(t.lite, jg, true)
        }
    }
}
