/*
 * Wraps the list of fence items returned in a response and maps it to and from a JSON object whose
 * single data key holds an array. FenceInfo's array adapter handles each element in both
 * directions.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.IOException
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class FenceInfoResponse(
    @JvmField val data: List<FenceInfo>
) : Serializable {
    // Reads and writes FenceInfoResponse as a JSON object; unknown fields go to the library's handler
    companion object : f<FenceInfoResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty: FenceInfoResponse = FenceInfoResponse(emptyList())

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): FenceInfoResponse {
            // Anything other than an object yields empty, whose list has no items.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Stays an empty list, never null, when the data key is absent.
            var data: List<FenceInfo> = emptyList()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> data = FenceInfo.arrayAdapter().parse(jp)
                    else -> e.a.a(fieldName, FenceInfoResponse)
                }
                // Skips a nested value left under an unrecognized key so the loop resumes at the
                // next field name.
                jp.skipChildren()
            }
            return FenceInfoResponse(data)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: FenceInfoResponse, jg: JsonGenerator) {
            // Writes only the data entry; nothing here opens or closes the surrounding object.
            jg.writeFieldName("data")
            FenceInfo.arrayAdapter().serialize(t.data, jg, true)
        }
    }
}
