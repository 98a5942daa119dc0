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

        /**
         * Returned for non-object input; same values as parsing an object with no known keys.
         */
        private val emptyInfo = UpdateAutoReNew(0, "")

        override val empty: UpdateAutoReNew
            get() = emptyInfo

        override fun parse(jp: JsonParser): UpdateAutoReNew {
            if (jp.l() !== JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }
            // A missing "code" reads as 0 and a missing "message" as "", matching the empty
            // instance.
            var code = 0
            var message = ""
            while (jp.f() !== JsonToken.END_OBJECT) {

                val fieldName = jp.s()

                jp.f()

                when (fieldName) {
                    "code" -> code = jp.K()
                    "message" -> message = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                jp.j()
            }
            return UpdateAutoReNew(code, message)
        }

        override fun serializeFields(t: UpdateAutoReNew, jg: JsonGenerator) {
            // Keys match those read in parse, so a serialized value parses back to an equal
            // instance.
            jg.a("code", t.code)
            jg.a("message", t.message)
        }

    }

}
