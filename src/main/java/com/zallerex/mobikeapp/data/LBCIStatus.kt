/*
 * Carries one integer status, parsed from and written to JSON under the key status; input of any
 * other shape yields the empty instance with status 0.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class LBCIStatus(
        @JvmField val status: Int
) : Serializable {

    companion object : f<LBCIStatus>() {
        override fun getEmpty() = empty
        @JvmField val empty: LBCIStatus = LBCIStatus(0)

        override fun parse(jp: JsonParser): LBCIStatus {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var status = 0

            // Jackson's valueAsInt turns a numeric string such as "2" into 2 and returns 0 for
            // null or a non-numeric string, so a bad status reads as 0 instead of failing.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "status" -> status = jp.valueAsInt
                    // unrecognized field name
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return LBCIStatus(status)
        }

        override fun serializeFields(t: LBCIStatus, jg: JsonGenerator) {
            jg.writeNumberField("status", t.status)
        }
    }
}
