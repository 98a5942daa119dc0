/*
 * Wraps one avatar record in a response whose JSON carries it under the key "object", although the
 * Kotlin property is named data. Parsing hands that value to UserAvatarBean's parser, and
 * serialization writes the key and then calls UserAvatarBean.serialize, so both directions share
 * the nested record's format.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable


data class UserAvatarResponse  (
    val data: UserAvatarBean) : Serializable {
    companion object : f<UserAvatarResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty = UserAvatarResponse(UserAvatarBean.empty)

        override fun parse(jp: JsonParser): UserAvatarResponse {
            // anything other than an object is skipped and read as the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var any: UserAvatarBean
            // This stays the shared empty record when the key is missing, so data is never null.
            any = UserAvatarBean.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "object" -> any = UserAvatarBean.parse(jp)
                    else -> e.a(fieldName, this)
                }
                // After the nested parse stops on that object's closing brace, this call has
                // nothing to skip; other unread values are stepped over.
                jp.skipChildren()
            }
            return UserAvatarResponse(any)
        }

        override fun serializeFields(t: UserAvatarResponse, jg: JsonGenerator) {
            jg.writeFieldName("object")
            UserAvatarBean.serialize(t.data, jg, true)
        }
    }
}
