/*
 * Converts terms-of-service data between JSON and TosInfo. Several properties are stored under
 * different JSON names: contractType as type, popTitle as dialogMessage, contractTitle as
 * pageTitle and contractH5 as url. Both url fields go through nullOrNonEmptyString in each
 * direction, while the other strings default to empty.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class TosInfo(
    val status: Int,
    val type: Int,
    val dialogMessage: String,
    val pageTitle: String,
    val url: String?,
    val popUrl: String?,
    val readButDisagree: Boolean,
) : Serializable {
    companion object : f<TosInfo>() {
        override fun getEmpty() = empty
        /**
         * Shared fallback for non-object input. parse starts from the same defaults, so an object
         * with none of the known fields equals this value.
         */
        @JvmField val empty = TosInfo(0, 0, "", "", null, null, false)

        override fun parse(jp: JsonParser): TosInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var url: String? = null
            var dialogMessage = ""
            var pageTitle = ""
            // url is still null here, so popUrl also starts as null.
            var popUrl: String? = url
            var status = 0
            var type = 0
            var readButDisagree = false
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // Fields may come in any order, and a repeated field keeps its last value.
                // getValueAsString("") turns a JSON null into an empty string.
                when (fieldName) {
                    "contractType" -> type = jp.valueAsInt
                    "popUrl" -> popUrl = nullOrNonEmptyString.parse(jp)
                    "status" -> status = jp.valueAsInt
                    "readButDisagree" -> readButDisagree = jp.valueAsBoolean
                    "contractTitle" -> pageTitle = jp.getValueAsString("")
                    "contractH5" -> url = nullOrNonEmptyString.parse(jp)
                    "popTitle" -> dialogMessage = jp.getValueAsString("")
                    else -> e.a(fieldName, TosInfo)
                }
                jp.skipChildren()
            }
            return TosInfo(status, type, dialogMessage, pageTitle, url, popUrl, readButDisagree)
        }

        /**
         * Writes all seven fields under the same JSON names that parse reads, with status and
         * contractType as numbers and readButDisagree as a boolean.
         */
        override fun serializeFields(t: TosInfo, jg: JsonGenerator) {
            jg.writeNumberField("status", t.status)
            jg.writeNumberField("contractType", t.type)
            jg.writeStringField("popTitle", t.dialogMessage)
            jg.writeStringField("contractTitle", t.pageTitle)
            jg.writeFieldName("contractH5")
            nullOrNonEmptyString.serialize(t.url, jg, true)
            jg.writeFieldName("popUrl")
            nullOrNonEmptyString.serialize(t.popUrl, jg, true)
            jg.writeBooleanField("readButDisagree", t.readButDisagree)
        }
    }
}
