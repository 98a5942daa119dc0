/*
 * Wraps a single integer lock status that is read from and written to a JSON object under the key
 * tempStatus. A missing field or a non-object input gives status 0, the same as empty.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class TempLockStateApi(val tempStatus: Int) : Serializable {
    companion object : f<TempLockStateApi>() {
        override fun getEmpty() = empty
        @JvmField val empty = TempLockStateApi(tempStatus = 0)

        override fun parse(jp: JsonParser): TempLockStateApi {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var tempStatus = 0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // valueAsInt converts numeric text and returns 0 for values it cannot convert,
                // such as null or a non-numeric string.
                when (fieldName) {
                    "tempStatus" -> tempStatus = jp.valueAsInt
                    else -> e.a(fieldName, TempLockStateApi)
                }
                jp.skipChildren()
            }
            return TempLockStateApi(tempStatus)
        }

        override fun serializeFields(t: TempLockStateApi, jg: JsonGenerator) {
            jg.writeNumberField("tempStatus", t.tempStatus)
        }
    }
}
