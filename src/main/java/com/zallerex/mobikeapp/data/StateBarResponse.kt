/*
 * Reads and writes a JSON object whose one recognised field, "data", is handed to StateBarData's
 * parse and serialize. A value that is not an object yields the shared empty instance, and an
 * object without "data" keeps StateBarData.empty.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.IOException
import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class StateBarResponse(@JvmField val data: StateBarData): Serializable {

    companion object : f<StateBarResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty: StateBarResponse = StateBarResponse(StateBarData.empty)

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): StateBarResponse {
            // A non-object token is skipped, together with its contents if it is an array, and
            // empty is returned instead of failing.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var data: StateBarData = StateBarData.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> data = StateBarData.parse(jp)
                    else -> e.a(fieldName, this)
                }
                // Skips any nested value the branch left unread, so the next loop step lands on a
                // field name or END_OBJECT.
                jp.skipChildren()
            }
            return StateBarResponse(data)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: StateBarResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            StateBarData.serialize(t.data, jg, true)
        }
    }
}
