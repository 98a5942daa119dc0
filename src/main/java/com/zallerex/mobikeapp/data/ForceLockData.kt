/*
 * Parses a JSON object holding a "warn" member into ForceLockData and writes that member back,
 * handing the nested object to ForceLockWarn's companion. A value that is not an object, such as
 * null or an array, is skipped and mapped to the shared empty instance.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class ForceLockData (
    val warn: ForceLockWarn
) : Serializable {
    companion object : f<ForceLockData>() {
        override fun getEmpty() = empty
        @JvmField val empty: ForceLockData = ForceLockData(ForceLockWarn.empty)

        override fun parse(jp: JsonParser): ForceLockData {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var warn: ForceLockWarn? = null
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "warn" -> warn = (ForceLockWarn.parse(jp))
                    else -> e.a(fieldName, this)
                }
                // For an unknown key whose value is an object or array, this skips to its matching
                // end so the loop stays aligned on field names. After ForceLockWarn.parse the
                // parser already sits on END_OBJECT, so it does nothing.
                jp.skipChildren()
            }
            return ForceLockData(
                warn = warn ?: ForceLockWarn.empty
            )
        }

        override fun serializeFields(t: ForceLockData, jg: JsonGenerator) {
            jg.writeFieldName("warn")
            ForceLockWarn.serialize(t.warn, jg, true)
        }
    }
}
