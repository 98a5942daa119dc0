/*
 * Wraps the user's initial state under the key "data" and sends it through the companion of
 * MocarUserInitState in both directions. Parsing tolerates unknown keys and a missing or
 * non-object "data", and returns an empty-state response in those cases.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class MocarInitStateResponse(
    val data: MocarUserInitState
) : Serializable {

    companion object : f<MocarInitStateResponse>() {

        private val empty = MocarInitStateResponse(MocarUserInitState.getEmpty())

        override fun getEmpty(): MocarInitStateResponse = empty

        override fun parse(jp: JsonParser): MocarInitStateResponse {
            // A top level that is not an object returns the shared empty response.
            if (JsonToken.START_OBJECT != jp.currentToken) {
                jp.skipChildren()
                return getEmpty()
            }
            // If "data" never appears, the nested empty state is kept.
            var data = MocarUserInitState.getEmpty()
            while (JsonToken.END_OBJECT != jp.nextToken()) {
                val fieldName = jp.currentName
                // This step puts the parser on the value's first token, which the nested parse
                // expects.
                jp.nextToken()
                when (fieldName) {
                    "data" -> data = MocarUserInitState.parse(jp)
                    else -> e.a.a(fieldName, MocarInitStateResponse)
                }
                // After a nested object is read this is a no-op. Otherwise it passes over any
                // array or object value.
                jp.skipChildren()
            }
            return MocarInitStateResponse(data)
        }

        override fun serializeFields(t: MocarInitStateResponse, jg: JsonGenerator) {
            // The field name is written before the nested call writes this field's value.
            jg.writeFieldName("data")
            MocarUserInitState.serialize(t.data, jg, true)
        }

    }

}
