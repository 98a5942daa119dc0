/*
 * Maps an avatar record holding a token and an image URL to and from a JSON object through
 * Jackson's streaming API. Parsing starts at the object's opening token, fills each known string
 * field, passes any other name to e.a together with the companion, and returns the empty instance
 * for non-object input.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable


data class UserAvatarBean(
        val token: String,
        val imageurl: String?) : Serializable {
    companion object : f<UserAvatarBean>() {
        override fun getEmpty() = empty
        @JvmField val empty = UserAvatarBean("", "")

        override fun parse(jp: JsonParser): UserAvatarBean {
            // anything other than an object is skipped and read as the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var token: String
            token = ""
            // Although the property type allows null, parsing always produces a string here, and
            // an absent field stays empty.
            var imageurl: String
            imageurl = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "token" -> token = jp.getValueAsString("")
                    "imageurl" -> imageurl = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                // Moves past any nested object or array value so the loop stays aligned on field
                // names.
                jp.skipChildren()
            }
            return UserAvatarBean(token, imageurl)
        }

        override fun serializeFields(t: UserAvatarBean, jg: JsonGenerator) {
            jg.writeStringField("token", t.token)
            jg.writeStringField("imageurl", t.imageurl)
        }
    }

}
