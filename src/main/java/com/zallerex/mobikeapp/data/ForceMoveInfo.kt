/*
 * Carries a single URL string, read from and written as the "forceMoveH5Url" member of a JSON
 * object.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class ForceMoveInfo (
    val forceMoveH5Url: String // 强制调度H5地址
) : Serializable {
    companion object : f<ForceMoveInfo>() {
        override fun getEmpty() = empty
        @JvmField val empty: ForceMoveInfo = ForceMoveInfo("")

        override fun parse(jp: JsonParser): ForceMoveInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Stays "" when the key is missing or its value is null, an object or an array, so
            // callers see an empty string rather than null.
            var forceMoveH5Url: String = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "forceMoveH5Url" -> forceMoveH5Url = (jp.getValueAsString(""))
                    else -> e.a(fieldName, this)
                }
                // Skips any nested structure under an unrecognized key after that key has been
                // passed to e.a, so the following nextToken reads the next key.
                jp.skipChildren()
            }
            return ForceMoveInfo(
                forceMoveH5Url = forceMoveH5Url
            )
        }

        override fun serializeFields(t: ForceMoveInfo, jg: JsonGenerator) {
            jg.writeStringField("forceMoveH5Url", t.forceMoveH5Url)
        }
    }
}
