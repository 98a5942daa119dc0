/*
 * Converts a cancel-order reply, an integer code plus a message, between JSON and an immutable
 * value using Jackson's streaming parser and generator. Reading walks the tokens the same way as
 * the sibling response types: fields go into locals, and the value is built after the closing
 * brace. Writing emits the two pairs under the same keys, so the output parses back equal.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MiniBusCancelOrderResponse constructor(
    val code: Int,
    val message:String
) : Serializable {

    companion object : f<MiniBusCancelOrderResponse>() {
        private val empty

                = MiniBusCancelOrderResponse(
        code = 0,
        message = ""
    )

        override fun getEmpty(): MiniBusCancelOrderResponse {
            return emptyValue()
        }
        override fun parse(parser: JsonParser): MiniBusCancelOrderResponse {
            return readObject(parser)
        }

        override fun serializeFields(obj: MiniBusCancelOrderResponse, generator: JsonGenerator) {
            writeFields(obj, generator)
        }

        fun emptyValue(): MiniBusCancelOrderResponse {
            return empty
        }

        fun readObject(parser: JsonParser): MiniBusCancelOrderResponse {
            if (parser.currentToken!= JsonToken.START_OBJECT)
            {
                parser.skipChildren()
                // Any token other than an object start gives code 0 and message "", the same as
                // the shared empty instance.
                return emptyValue()
            }
            var code:Int=0
            var message:String=""

            while (parser.nextToken()!= JsonToken.END_OBJECT)
            {
                val fieldName=parser.currentName
                parser.nextToken()
                when(fieldName)
                {
                    "code"->{
                        // valueAsInt coerces the value. For example, "code": "12" gives 12, while
                        // null, non-numeric text or an object gives 0.
                        code=parser.valueAsInt
                    }
                    ("message")->{
                        message=parser.getValueAsString("")

                    }
                    else->{
                        e.a.a(fieldName, MiniBusCancelOrderResponse.Companion)
                    }
                }
                // Keeps the parser aligned on the next key when a value was a nested array or
                // object. Scalars are unaffected.
                parser.skipChildren()
            }
            return MiniBusCancelOrderResponse(
                code = code,
                message = message
            )
        }
        protected fun writeFields(value: MiniBusCancelOrderResponse, generator: JsonGenerator)
        {
            generator.writeNumberField("code",value.code)
            generator.writeStringField("message",value.message)

        }
    }

}
