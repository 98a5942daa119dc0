/*
 * Reads and writes the envelope of a domain map location reply, which holds a numeric code, a
 * message and a nested DomainMapLocationData object. It works token by token with Jackson's
 * streaming parser and generator. The companion's overrides forward to emptyInstance,
 * parseResponse and writeFields, and the data value is parsed and written by
 * DomainMapLocationData's own companion.
 */
package zallerex.android.mustang.model

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class DomainMapLocationResponse(val code: Int,
                                     val message: String,
                                     val data: DomainMapLocationData) : Serializable {
    companion object : f<DomainMapLocationResponse>() {
        /**
         * Shared default returned for any non-object input. An empty JSON object {} instead builds
         * a new instance that is equal to this one but is not the same reference.
         */
        private val empty: DomainMapLocationResponse = DomainMapLocationResponse(0, "", DomainMapLocationData.getEmpty())

        override fun getEmpty(): DomainMapLocationResponse = emptyInstance()

        override fun parse(jp: JsonParser): DomainMapLocationResponse = parseResponse(jp)

        override fun serializeFields(value: DomainMapLocationResponse, jg: JsonGenerator) = writeFields(value, jg)

        fun emptyInstance(): DomainMapLocationResponse = DomainMapLocationResponse.empty

        fun parseResponse(jp: JsonParser): DomainMapLocationResponse {
            // The parser must already be on this object's START_OBJECT. On return it sits on the
            // matching END_OBJECT.
            if (jp.currentToken !== JsonToken.START_OBJECT) {
                jp.skipChildren()
                return emptyInstance()
            }
            var code: Int = 0
            var message: String = ""

            var data: DomainMapLocationData = DomainMapLocationData.getEmpty()

            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "code" -> {
                        code = jp.valueAsInt
                    }

                    "message" -> {
                        message = jp.getValueAsString("")
                    }

                    "data" -> {
                        data = DomainMapLocationData.parse(jp)
                    }

                    else -> e.a(fieldName, DomainMapLocationResponse)
                }
                // Skips an object or array value left unread, such as one under an unknown key, so
                // the next nextToken lands on a field name. After a parsed data object this call
                // does nothing.
                jp.skipChildren()
            }
            return DomainMapLocationResponse(code, message, data)
        }

        protected fun writeFields(t: DomainMapLocationResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeStringField("message", t.message)
            jg.writeFieldName("data")
            DomainMapLocationData.serialize(t.data, jg, true)
        }
    }
}
