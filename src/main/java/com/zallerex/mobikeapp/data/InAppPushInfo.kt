/*
 * Wraps a single PushInfo under the JSON key inAppPushInfo, using the same field loop as the other
 * data classes and handing the nested object to PushInfo's own parse and serialize.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class InAppPushInfo(
        @JvmField val inAppPushInfo: PushInfo
) : Serializable {
    companion object : f<InAppPushInfo>() {
        override fun getEmpty() = empty
        @JvmField val empty = InAppPushInfo(PushInfo.empty)


        override fun parse(jp: JsonParser): InAppPushInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var inAppPushInfo = PushInfo.empty

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "inAppPushInfo" -> inAppPushInfo = PushInfo.parse(jp)
                    // unrecognized field name
                    else -> e.a(fieldName, this)
                }
                // After an object or array value under an unrecognized key, this skips the whole
                // value, so the next token read is a field name or the closing brace; after a
                // scalar it does nothing.
                jp.skipChildren()
            }
            return InAppPushInfo(inAppPushInfo)
        }

        override fun serializeFields(t: InAppPushInfo, jg: JsonGenerator) {
            jg.writeFieldName("inAppPushInfo")
            PushInfo.serialize(t.inAppPushInfo, jg, true)
        }
    }
}
