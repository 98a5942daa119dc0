/*
 * Turns a JSON object into an immutable TermOfService and back, with Jackson's streaming parser
 * and generator doing the token work in the companion. parse accepts keys in any order, keeps a
 * blank default for each absent key and hands the nested list to TermOfServiceInfo's array
 * adapter. serializeFields writes the same four keys back in a fixed order.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class TermOfService(
    @JvmField val userConsentTop: String,
    @JvmField val userConsentBottom: String,
    @JvmField val userConsentBottomLink: String,
    @JvmField val userConsentInfoVoList: List<TermOfServiceInfo> //协议数组(TermOfServiceInfo)
) : Serializable {

    companion object : f<TermOfService>() {
        override fun getEmpty() = empty
        @JvmField val empty: TermOfService = TermOfService("", "", "", emptyList())

        override fun parse(jp: JsonParser): TermOfService {
            // The parser must already be on this object's START_OBJECT. Any other value is skipped
            // whole, and the shared empty instance is returned.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var userConsentTop = ""
            var userConsentBottom = ""
            var userConsentBottomLink = ""
            var userConsentInfoVoList: List<TermOfServiceInfo> = emptyList()
            // Each pass reads one key and steps onto its value. If a key is repeated in the input,
            // the later value overwrites the earlier one, so the last one wins.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "userConsentTop" -> {
                        // A JSON null, object or array gives "" instead of failing, and a number
                        // such as 12 becomes "12".
                        userConsentTop = jp.getValueAsString("")
                    }
                    "userConsentBottom" -> {
                        userConsentBottom = jp.getValueAsString("")
                    }
                    "userConsentBottomLink" -> {
                        userConsentBottomLink = jp.getValueAsString("")
                    }
                    "userConsentInfoVoList" -> {
                        userConsentInfoVoList = TermOfServiceInfo.arrayAdapter().parse(jp)
                    }
                    else -> {
                        e.a(fieldName, this)
                    }
                }
                jp.skipChildren()
            }
            return TermOfService(userConsentTop, userConsentBottom, userConsentBottomLink, userConsentInfoVoList)
        }

        override fun serializeFields(t: TermOfService, jg: JsonGenerator) {
            jg.writeStringField("userConsentTop", t.userConsentTop)
            jg.writeStringField("userConsentBottom", t.userConsentBottom)
            jg.writeStringField("userConsentBottomLink", t.userConsentBottomLink)
            jg.writeFieldName("userConsentInfoVoList")
            TermOfServiceInfo.arrayAdapter().serialize(t.userConsentInfoVoList, jg, true)
        }
    }

}
