/*
 * Holds an integer code and a message and converts them to and from a flat JSON object with
 * Jackson's streaming API. parse reads only "code" and "message", and serializeFields writes the
 * same two keys, so a parsed value writes back the same pair. A non-object input yields a shared
 * instance holding 0 and "".
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class UpdateAutoReNew(val code: Int,
                      val message: String) : Serializable {

    companion object : f<UpdateAutoReNew>() {

        private val emptyInfo = UpdateAutoReNew(0, "")

        override fun getEmpty(): UpdateAutoReNew
             = emptyInfo

        override fun parse(jp: JsonParser): UpdateAutoReNew {
            if (jp.currentToken !== JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var code = 0
            var message = ""
            while (jp.nextToken() !== JsonToken.END_OBJECT) {

                val fieldName = jp.currentName

                jp.nextToken()

                when (fieldName) {
                    "code" -> code = jp.valueAsInt
                    "message" -> message = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return UpdateAutoReNew(code, message)
        }

        override fun serializeFields(t: UpdateAutoReNew, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeStringField("message", t.message)
        }

    }

}
