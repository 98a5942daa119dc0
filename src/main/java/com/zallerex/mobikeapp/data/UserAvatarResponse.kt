package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.UnknownFieldHandler
import org.snailya.kotlinparsergenerator.ObjectParser

data class UserAvatarResponse  (
    val data: UserAvatarBean) : Serializable {
    companion object : ObjectParser<UserAvatarResponse>() {
        override val empty = UserAvatarResponse(UserAvatarBean.empty)

        override fun parse(jp: JsonParser): UserAvatarResponse {
            // anything other than an object is skipped and read as the empty value
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }
            var any: UserAvatarBean
            // A missing "object" key leaves the shared empty bean in place, never null.
            any = UserAvatarBean.empty
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "object" -> any = UserAvatarBean.parse(jp)
                    else -> UnknownFieldHandler.handle(fieldName, this)
                }
                jp.j()
            }
            return UserAvatarResponse(any)
        }

        override fun serializeFields(t: UserAvatarResponse, jg: JsonGenerator) {
            jg.a("object")
            // The nested bean is written under the key just opened by the preceding field-name
            // call.
            UserAvatarBean.serialize(t.data, jg, true)
        }
    }
}
