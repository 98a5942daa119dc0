/*
 * Converts third-party sign-in details between JSON and SsoInfo, where the JSON keys
 * thirdPartNickname and thirdPartAvatar map to nickname and avatar. parse sets local defaults,
 * replaces each one whose key appears, and builds the object once it reaches END_OBJECT.
 * serializeFields writes all four members back under their JSON names, so a round trip keeps the
 * keys.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class SsoInfo(
    val nickname: String,
    val unionId: String?,
    val avatar: String?,
    val source: SsoSource
) : Serializable {
    companion object : f<SsoInfo>() {
        override fun getEmpty() = empty
        override fun parse(jp: JsonParser): SsoInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var nickname: String = ""
            var unionId: String? = null
            var avatar: String? = null
            // Keys that are missing keep these values, so an object with no "source" reads as
            // WeChat and one with no nickname reads as an empty string.
            var source: SsoSource = SsoSource.WeChat
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "thirdPartNickname" -> nickname = jp.getValueAsString("")
                    "unionId" -> unionId = nullOrNonEmptyString.parse(jp)
                    "thirdPartAvatar" -> avatar = nullOrNonEmptyString.parse(jp)
                    "source" -> source = SsoSource.parse(jp)
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return SsoInfo(nickname, unionId, avatar, source)
        }
        
        @JvmField val empty: SsoInfo = SsoInfo("", null, null, SsoSource.WeChat)
    
        override fun serializeFields(t: SsoInfo, jg: JsonGenerator) {
            jg.writeStringField("thirdPartNickname", t.nickname)
            jg.writeFieldName("unionId")
            nullOrNonEmptyString.serialize(t.unionId, jg, true)
            jg.writeFieldName("thirdPartAvatar")
            nullOrNonEmptyString.serialize(t.avatar, jg, true)
            jg.writeFieldName("source")
            SsoSource.serialize(t.source, jg, true)
        }
    }
}
