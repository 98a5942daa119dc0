/*
 * Wraps one UserStateCheckData under the JSON key "data" and converts it in both directions. parse
 * walks the outer object and hands the "data" value to UserStateCheckData.parse. serializeFields
 * writes the same key before delegating to UserStateCheckData.serialize.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class UserStateCheckResponse(
    val data: UserStateCheckData
) :Serializable {



    companion object : f<UserStateCheckResponse>() {
        override fun getEmpty() = empty

        @JvmField val empty = UserStateCheckResponse(UserStateCheckData.empty)

        override fun parse(jp: JsonParser): UserStateCheckResponse {
            // A value that is not an object, such as null or an array, gives empty, which has an
            // empty title and content. For an array, skipChildren first moves the parser to its
            // matching END_ARRAY.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var data0 = UserStateCheckData.empty

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val f = jp.currentName
                jp.nextToken()
                when (f) {
                    "data" -> data0 = UserStateCheckData.parse(jp)
                    // unrecognized field
                    else -> e.a.a(f, this)
                }
                jp.skipChildren()
            }

            return UserStateCheckResponse(
                data0
            )
        }

        override fun serializeFields(t: UserStateCheckResponse, jg: JsonGenerator) {

            jg.writeFieldName("data")
            UserStateCheckData.serialize(t.data, jg, true)



        }

    }
}
