/*
 * Holds the payload of a roaming start reply, which is a new token string and an integer progress.
 * It converts this payload to and from JSON with Jackson's streaming parser and generator. It uses
 * the same parse, default and field-writing pattern as the other model companions here.
 */
package zallerex.android.mustang.model

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class RoamingStartData(val newToken: String,
                            val progress: Int) : Serializable {
    companion object : f<RoamingStartData>() {
        private val empty: RoamingStartData = RoamingStartData("", 0)

        override fun getEmpty(): RoamingStartData = emptyInstance()

        override fun parse(jp: JsonParser): RoamingStartData = parseData(jp)

        override fun serializeFields(value: RoamingStartData, jg: JsonGenerator) = writeFields(value, jg)

        fun emptyInstance(): RoamingStartData = RoamingStartData.empty

        fun parseData(jp: JsonParser): RoamingStartData {
            // Any value other than an object, including JSON null, yields the shared empty
            // instance with default fields.
            if (jp.currentToken !== JsonToken.START_OBJECT) {
                jp.skipChildren()
                return emptyInstance()
            }
            var newToken: String = ""
            var progress: Int = 0

            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "newToken" -> {
                        newToken = jp.getValueAsString("")
                    }

                    "progress" -> {
                        // For {"newToken":"t","progress":45} this reads 45. An absent progress
                        // stays 0.
                        progress = jp.valueAsInt
                    }

                    else -> e.a(fieldName, RoamingStartData)
                }
                jp.skipChildren()
            }
            return RoamingStartData(newToken, progress)
        }

        /**
         * Writes newToken and then progress. The enclosing object is not opened or closed here.
         */
        protected fun writeFields(t: RoamingStartData, jg: JsonGenerator) {
            jg.writeStringField("newToken", t.newToken)
            jg.writeNumberField("progress", t.progress)
        }
    }
}
