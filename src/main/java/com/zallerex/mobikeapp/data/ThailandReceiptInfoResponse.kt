/*
 * Maps a JSON wrapper whose "object" member holds a ThailandReceiptInfo, and hands that member to
 * ThailandReceiptInfo's companion for both parsing and serializing. Input that is not a JSON
 * object yields the shared empty instance.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class ThailandReceiptInfoResponse(
    val data: ThailandReceiptInfo,
) : Serializable {
    companion object : f<ThailandReceiptInfoResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty = ThailandReceiptInfoResponse(ThailandReceiptInfo.empty)

        override fun parse(jp: JsonParser): ThailandReceiptInfoResponse {
            // For a null, scalar or array token, skipChildren consumes any array, so the enclosing
            // parse stays aligned.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var data = ThailandReceiptInfo.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "object" -> data = ThailandReceiptInfo.parse(jp)
                    else -> e.a(fieldName, ThailandReceiptInfoResponse)
                }
                // Skips the rest of a field's value when it is an object or array. After a nested
                // parse the token is already END_OBJECT, and this call does nothing.
                jp.skipChildren()
            }
            return ThailandReceiptInfoResponse(data)
        }

        override fun serializeFields(t: ThailandReceiptInfoResponse, jg: JsonGenerator) {
            jg.writeFieldName("object")
            ThailandReceiptInfo.serialize(t.data, jg, true)
        }
    }
}
