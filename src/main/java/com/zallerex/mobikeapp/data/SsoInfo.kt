package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.FieldHandler
import org.snailya.kotlinparsergenerator.JsonAdapter

/**
 * The JSON keys differ from the property names: nickname comes from "thirdPartNickname" and avatar
 * from "thirdPartAvatar".
 */
data class SsoInfo(
    val nickname: String,
    val unionId: String?,
    val avatar: String?,
    val source: SsoSource
) : Serializable {
    companion object : JsonAdapter<SsoInfo>() {
        override fun parse(jp: JsonParser): SsoInfo {
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }
            var nickname: String = ""
            var unionId: String? = null
            var avatar: String? = null
            // The source defaults to WeChat when the key is missing, matching the default of the
            // enum view.
            var source: SsoSource = SsoSource.WeChat
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "thirdPartNickname" -> nickname = jp.getValueAsString("")
                    "unionId" -> unionId = nullOrNonEmptyString.parse(jp)
                    "thirdPartAvatar" -> avatar = nullOrNonEmptyString.parse(jp)
                    "source" -> source = SsoSource.parse(jp)
                    else -> FieldHandler.default.handle(fieldName, this)
                }
                jp.j()
            }
            return SsoInfo(nickname, unionId, avatar, source)
        }
        
        override val empty: SsoInfo = SsoInfo("", null, null, SsoSource.WeChat)
    
        /**
         * The serialized keys use the wire names, not the property names, so output stays readable
         * by parse.
         */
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
