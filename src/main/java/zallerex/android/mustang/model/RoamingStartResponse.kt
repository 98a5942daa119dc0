/*
 * Reads and writes the roaming start reply envelope, which holds a status code, a message and a
 * nested RoamingStartData. parseResponse walks the envelope's tokens and hands the data value to
 * RoamingStartData.parseData. writeFields writes the envelope fields and then hands the data
 * object to RoamingStartData.serialize.
 */
package zallerex.android.mustang.model

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class RoamingStartResponse(val code: Int,
                                val message: String,
                                val `data`: RoamingStartData) : Serializable {
    companion object : f<RoamingStartResponse>() {
        /**
         * Built from RoamingStartData's shared empty payload, so the default envelope carries code
         * 0 and default data.
         */
        private val empty: RoamingStartResponse = RoamingStartResponse(0, "", RoamingStartData.emptyInstance())

        override fun getEmpty(): RoamingStartResponse = emptyInstance()

        override fun parse(jp: JsonParser): RoamingStartResponse = parseResponse(jp)

        override fun serializeFields(value: RoamingStartResponse, jg: JsonGenerator) = writeFields(value, jg)

        fun emptyInstance(): RoamingStartResponse = RoamingStartResponse.empty

        fun parseResponse(jp: JsonParser): RoamingStartResponse {
            if (jp.currentToken !== JsonToken.START_OBJECT) {
                jp.skipChildren()
                return emptyInstance()
            }
            var code: Int = 0
            var message: String = ""

            var `data`: RoamingStartData = RoamingStartData.emptyInstance()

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
                        // Calls parseData directly, which is the same routine that
                        // RoamingStartData's parse override forwards to. A non-object data value,
                        // such as null, leaves the default payload.
                        `data` = RoamingStartData.parseData(jp)
                    }

                    else -> e.a(fieldName, RoamingStartResponse)
                }
                // Does nothing after a consumed nested object, because its END_OBJECT is already
                // current. It skips any unread object or array value so that the next nextToken
                // lands on a field name.
                jp.skipChildren()
            }
            return RoamingStartResponse(code, message, `data`)
        }

        protected fun writeFields(t: RoamingStartResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeStringField("message", t.message)
            jg.writeFieldName("data")
            RoamingStartData.serialize(t.`data`, jg, true)
        }
    }
}
