package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.ParserFactory
import org.snailya.kotlinparsergenerator.UnknownFieldHandler

/**
 * One agreement entry inside TermOfService. Missing strings default to "", and requiredOrNot
 * defaults to false.
 */
data class TermOfServiceInfo(
    @JvmField val term: String, // 协议名称
    @JvmField val termId: String,
    @JvmField val requiredOrNot: Boolean, // 是否需要同意
    @JvmField val link: String // 协议URL
) : Serializable {

    companion object : ParserFactory<TermOfServiceInfo>() {
        override val empty: TermOfServiceInfo = TermOfServiceInfo("", "", false, "")

        override fun parse(jp: JsonParser): TermOfServiceInfo {
            // Anything other than a JSON object, null included, becomes empty. That means a list
            // can hold blank entries.
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }
            var term = ""
            var termId = ""
            var requiredOrNot = false
            var link = ""
            // Fields may come in any order. If a key repeats, the later value wins.
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "term" -> {
                        // The "" default of getValueAsString keeps the field non-null when the
                        // JSON value is null or not a scalar.
                        term = jp.getValueAsString("")
                    }
                    "termId" -> {
                        termId = jp.getValueAsString("")
                    }
                    "requiredOrNot" -> {
                        requiredOrNot = jp.N()
                    }
                    "link" -> {
                        link = jp.getValueAsString("")
                    }
                    else -> {
                        // Keys this class does not know are handed to the shared handler, and
                        // parsing goes on with the next key.
                        UnknownFieldHandler.handleUnknown(fieldName, this)
                    }
                }
                jp.j()
            }
            return TermOfServiceInfo(term, termId, requiredOrNot, link)
        }

        override fun serializeFields(t: TermOfServiceInfo, jg: JsonGenerator) {
            // The keys written here match the ones parse accepts, so a serialized entry reads back
            // to an equal value.
            jg.a("term", t.term)
            jg.a("termId", t.termId)
            jg.a("requiredOrNot", t.requiredOrNot)
            jg.a("link", t.link)
        }
    }

}
