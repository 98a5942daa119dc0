/*
 * Maps a JSON object holding one nested user profile to and from UserProfileResponse, a wrapper
 * around a single UserProfileInfo. Both parse and serializeFields use the JSON key "object" for
 * the data property. Written output therefore reads back under the same key, and a profile sent
 * under any other key leaves the empty profile.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class UserProfileResponse(
    val data: UserProfileInfo
):Serializable {

    companion object: f<UserProfileResponse>() {
        override fun getEmpty() = empty

        @JvmField val empty = UserProfileResponse(UserProfileInfo.empty)

        override fun parse(jp: JsonParser): UserProfileResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var object0 = UserProfileInfo.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val f = jp.currentName
                jp.nextToken()
                when (f) {
                    "object" -> object0 = UserProfileInfo.parse(jp)
                    // unrecognized field
                    else -> e.a.a(f, this)
                }
                // After UserProfileInfo.parse the parser sits on that object's END_OBJECT, so this
                // call does nothing there; for an unknown key it skips the whole value when that
                // value is an object or array.
                jp.skipChildren()
            }

            return UserProfileResponse(
                object0
            )
        }

        override fun serializeFields(t: UserProfileResponse, jg: JsonGenerator) {
            jg.writeFieldName("object")
            UserProfileInfo.serialize(t.data, jg, true)
        }

    }



}
