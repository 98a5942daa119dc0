/*
 * Maps one domain resolution record, made of domain, ttl, ip and rawDomain, to and from JSON with
 * Jackson's streaming API. The companion's parse and serializeFields overrides forward to
 * parseData and writeFields, and getEmpty returns one shared all-default instance.
 */
package zallerex.android.mustang.model

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class DomainParseData(val domain: String,
                           val ttl: Long,
                           val ip: String,
                           val rawDomain: String) : Serializable {
    companion object : f<DomainParseData>() {
        private val empty: DomainParseData = DomainParseData("", 0, "", "")

        override fun getEmpty(): DomainParseData = emptyInstance()

        override fun parse(jp: JsonParser): DomainParseData = parseData(jp)

        override fun serializeFields(value: DomainParseData, jg: JsonGenerator) = writeFields(value, jg)

        fun emptyInstance(): DomainParseData = DomainParseData.empty

        fun parseData(jp: JsonParser): DomainParseData {
            // For any non-object value, the value is skipped first so the caller's parser stays
            // aligned, and then the shared empty record is returned.
            if (jp.currentToken !== JsonToken.START_OBJECT) {
                jp.skipChildren()
                return emptyInstance()
            }
            var domain: String = ""
            var ttl: Long = 0
            var ip: String = ""
            var rawDomain: String = ""

            // Keys may come in any order. A missing key keeps its default, and a repeated key
            // keeps its last value, so {"ip":"a","ip":"b"} gives ip b.
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "domain" -> {
                        domain = jp.getValueAsString("")
                    }

                    "ttl" -> {
                        // The value is read as a Long, so a ttl such as 3000000000, which is
                        // beyond Int range, is kept. A missing ttl stays 0.
                        ttl = jp.valueAsLong
                    }

                    "ip" -> {
                        ip = jp.getValueAsString("")
                    }

                    "rawDomain" -> {
                        rawDomain = jp.getValueAsString("")
                    }

                    else -> e.a(fieldName, DomainParseData)
                }
                jp.skipChildren()
            }
            return DomainParseData(domain, ttl, ip, rawDomain)
        }

        /**
         * Writes only the four fields, in constructor order, and does not write the surrounding
         * braces.
         */
        protected fun writeFields(t: DomainParseData, jg: JsonGenerator) {
            jg.writeStringField("domain", t.domain)
            jg.writeNumberField("ttl", t.ttl)
            jg.writeStringField("ip", t.ip)
            jg.writeStringField("rawDomain", t.rawDomain)
        }
    }
}
