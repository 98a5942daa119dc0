/*
 * Reads and writes a user's profile JSON, where the keys nickname, userimage and Isfirstshare map
 * to nickname, avatar and isFirstShare. Missing keys keep the defaults of the empty instance, and
 * a non-object input returns that instance.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class UserProfileInfo(
        val nickname: String,
        val avatar: String?,
        val isFirstShare: Int
) : Serializable {
    companion object : f<UserProfileInfo>() {
        @JvmField val empty = UserProfileInfo("", null, 0)
        override fun getEmpty() = empty
        override fun parse(jp: JsonParser): UserProfileInfo {
            return if (jp.currentToken == JsonToken.START_OBJECT) {
                // id collects the nickname value and is passed as the first constructor argument.
                var id = ""
                var avatar: String? = null
                var isFirstShare = 0
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken()
                    // valueAsInt turns "12" into 12 but gives 0 for a value it cannot read as an
                    // int, which matches the default used when the key is missing.
                    when (fieldName) {
                        "nickname" -> id = jp.getValueAsString("")
                        "userimage" -> avatar = nullOrNonEmptyString.parse(jp)
                        "Isfirstshare" -> isFirstShare = jp.valueAsInt
                        else -> e.a(fieldName, this)
                    }
                    jp.skipChildren()
                }
                UserProfileInfo(id, avatar, isFirstShare)
            } else {
                jp.skipChildren()
                empty
            }
        }

        override fun serializeFields(t: UserProfileInfo, jg: JsonGenerator) {
            // UserProfileInfo::nickname.name evaluates to "nickname", the same key that parse
            // looks for.
            jg.writeStringField(UserProfileInfo::nickname.name, t.nickname)
            jg.writeFieldName("userimage")
            nullOrNonEmptyString.serialize(t.avatar, jg, true)
            jg.writeNumberField("Isfirstshare", t.isFirstShare)
        }
    }
}
