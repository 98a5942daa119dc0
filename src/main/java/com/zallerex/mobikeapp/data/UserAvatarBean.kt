package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.UnknownFieldHandler
import org.snailya.kotlinparsergenerator.ObjectParser

data class UserAvatarBean(
        val token: String,
        val imageurl: String?) : Serializable {
    companion object : ObjectParser<UserAvatarBean>() {
        /**
         * The empty bean uses empty strings for both fields, not null.
         */
        override val empty = UserAvatarBean("", "")

        override fun parse(jp: JsonParser): UserAvatarBean {
            // anything other than an object is skipped and read as the empty value
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }
            var token: String
            token = ""
            var imageurl: String
            imageurl = ""
            // Both fields default to an empty string when absent, so a parsed bean never holds a
            // null imageurl.
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "token" -> token = jp.getValueAsString("")
                    "imageurl" -> imageurl = jp.getValueAsString("")
                    else -> UnknownFieldHandler.handle(fieldName, this)
                }
                jp.j()
            }
            return UserAvatarBean(token, imageurl)
        }

        override fun serializeFields(t: UserAvatarBean, jg: JsonGenerator) {
            jg.writeStringField("token", t.token)
            // A null imageurl is written as an explicit JSON null, not left out.
            jg.writeStringField("imageurl", t.imageurl)
        }
    }

}
