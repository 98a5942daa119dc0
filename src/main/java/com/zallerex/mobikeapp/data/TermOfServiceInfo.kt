/*
 * Maps one JSON object that describes a single agreement to a TermOfServiceInfo and back through
 * Jackson's streaming API. TermOfService reaches this parser through the array adapter for its
 * list. Keys may come in any order, absent ones keep blank or false defaults, and serializeFields
 * writes all four back in a fixed order.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class TermOfServiceInfo(
    @JvmField val term: String, // 协议名称
    @JvmField val termId: String,
    @JvmField val requiredOrNot: Boolean, // 是否需要同意
    @JvmField val link: String // 协议URL
) : Serializable {

    companion object : f<TermOfServiceInfo>() {
        override fun getEmpty() = empty
        @JvmField val empty: TermOfServiceInfo = TermOfServiceInfo("", "", false, "")

        override fun parse(jp: JsonParser): TermOfServiceInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var term = ""
            var termId = ""
            var requiredOrNot = false
            var link = ""
            // The loop ends on this object's own END_OBJECT, so parse returns with the whole
            // object consumed.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "term" -> {
                        term = jp.getValueAsString("")
                    }
                    "termId" -> {
                        termId = jp.getValueAsString("")
                    }
                    "requiredOrNot" -> {
                        // Jackson reads true, non-zero integers and the string "true" as true.
                        // false, null, 0, "yes" or an object all give false.
                        requiredOrNot = jp.valueAsBoolean
                    }
                    "link" -> {
                        link = jp.getValueAsString("")
                    }
                    else -> {
                        e.a(fieldName, this)
                    }
                }
                // After an unknown field that holds an object or array, this jumps to its matching
                // end so the next nextToken lands on a key. After a scalar it does nothing.
                jp.skipChildren()
            }
            return TermOfServiceInfo(term, termId, requiredOrNot, link)
        }

        override fun serializeFields(t: TermOfServiceInfo, jg: JsonGenerator) {
            jg.writeStringField("term", t.term)
            jg.writeStringField("termId", t.termId)
            jg.writeBooleanField("requiredOrNot", t.requiredOrNot)
            jg.writeStringField("link", t.link)
        }
    }

}
