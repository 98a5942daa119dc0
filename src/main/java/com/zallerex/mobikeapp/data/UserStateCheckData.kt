/*
 * Reads and writes UserStateCheckData, a title and content pair, as a flat JSON object with two
 * string fields; UserStateCheckResponse calls its parse and serialize for the nested "data" value.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class UserStateCheckData(
    val title: String,
    val content: String
) :Serializable {



    companion object : f<UserStateCheckData>() {
        override fun getEmpty() = empty

        @JvmField val empty = UserStateCheckData("", "")

        override fun parse(jp: JsonParser): UserStateCheckData {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var title0 = ""
            var content0 = ""

            // Keys may come in any order, and a missing key keeps "". A repeated key keeps its
            // last value, so {"title":"A"} gives title "A" and content "".
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val f = jp.currentName
                jp.nextToken()
                // getValueAsString returns the default "" for null, object or array values, and
                // returns the text of numbers or booleans, so "title":12 becomes "12".
                when (f) {
                    "title" -> title0 = jp.getValueAsString("")
                    "content" -> content0 = jp.getValueAsString("")
                    // unrecognized field
                    else -> e.a.a(f, this)
                }
                jp.skipChildren()
            }

            return UserStateCheckData(
                title0,
                content0
            )
        }

        override fun serializeFields(t: UserStateCheckData, jg: JsonGenerator) {

            jg.writeStringField("title", t.title)
            jg.writeStringField("content", t.content)



        }

    }
}
