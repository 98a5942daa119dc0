/*
 * Wraps the list of guide steps found under a "data" key and converts it to and from JSON. parse
 * hands the value of "data" to MocarUserGuide's array adapter, and serializeFields writes the list
 * back through that same adapter.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.IOException
import java.io.Serializable

data class MocarUserGuideResponse(@JvmField val data: List<MocarUserGuide>) : Serializable {
    companion object : f<MocarUserGuideResponse>() {
        private val empty = MocarUserGuideResponse(listOf())

        override fun getEmpty() =
            empty

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): MocarUserGuideResponse {
            // Anything other than an object start yields the shared empty response, whose list has
            // no steps.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            // This stays empty if the "data" key never appears.
            var data = listOf<MocarUserGuide>()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> data = MocarUserGuide.arrayAdapter().parse(jp)
                    // field this type does not know
                    else -> e.a(fieldName, this)
                }
                // This keeps the loop on key tokens when an unknown key holds an object or array.
                jp.skipChildren()
            }
            return MocarUserGuideResponse(data)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: MocarUserGuideResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            MocarUserGuide.arrayAdapter().serialize(t.data, jg, true)
        }
    }

}
