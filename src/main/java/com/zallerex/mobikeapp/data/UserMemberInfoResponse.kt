/*
 * Wraps a single member-info payload. parse reads the response object and hands the value under
 * the JSON key "object" to MUserMemberInfo.parse, storing the result as data. serializeFields
 * writes it back under that same key.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * 返回的用户信息数据
 */
data class UserMemberInfoResponse(val data: MUserMemberInfo) : Serializable {

    companion object : f<UserMemberInfoResponse>() {
        @JvmField val empty = UserMemberInfoResponse(MUserMemberInfo.getEmpty())
        override fun getEmpty() = empty
        override fun parse(jp: JsonParser): UserMemberInfoResponse {
            return if (jp.currentToken == JsonToken.START_OBJECT) {
                // Starts from MUserMemberInfo's empty value, which is what data keeps if the key
                // "object" is missing.
                var data = MUserMemberInfo.getEmpty()
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken()
                    when (fieldName) {
                        "object" -> data = MUserMemberInfo.parse(jp)
                        else -> e.a(fieldName, this)
                    }
                    // Skips any nested value left unread, such as an object under an unknown key,
                    // so that nextToken reaches the next field name.
                    jp.skipChildren()
                }
                UserMemberInfoResponse(data)
            } else {
                jp.skipChildren()
                empty
            }
        }

        override fun serializeFields(t: UserMemberInfoResponse, jg: JsonGenerator) {
            jg.writeFieldName("object")
            MUserMemberInfo.serialize(t.data, jg, true)
        }
    }
}
