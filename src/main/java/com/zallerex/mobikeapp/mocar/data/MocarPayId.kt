/*
 * Wraps one payment id string and converts it to and from JSON. Both paths use the "data" key
 * rather than the property name.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.IOException
import java.io.Serializable

data class MocarPayId(@JvmField val payId: String): Serializable {
    companion object : f<MocarPayId>() {
        private val empty = MocarPayId("")

        override fun getEmpty() = empty

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): MocarPayId {
            // Any non-object input is skipped and yields the shared empty instance.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            // This default stays when the key is missing or holds JSON null, because
            // getValueAsString then returns the given default.
            var payId = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    // the pay id arrives under the "data" key
                    "data" -> payId = jp.getValueAsString("")
                    // field this type does not know
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return MocarPayId(payId)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: MocarPayId, jg: JsonGenerator) {
            jg.writeStringField("data", t.payId)
        }
    }
}
