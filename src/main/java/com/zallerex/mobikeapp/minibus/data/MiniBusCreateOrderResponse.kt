/*
 * Converts a create-order reply between JSON and a value holding a MiniBusOrder plus an integer
 * code and message. The JSON key "data" maps to the order property in both directions. The nested
 * order is read and written by MiniBusOrder's own companion, so this type walks only its own level
 * of tokens. Missing keys leave the order as MiniBusOrder.getEmpty(), the code as 0 and the
 * message as "".
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MiniBusCreateOrderResponse (
    val order: MiniBusOrder,
    val code: Int,
    val message: String
    ): Serializable {

    companion object : f<MiniBusCreateOrderResponse>() {
        private val empty

               = MiniBusCreateOrderResponse(
            order = MiniBusOrder.getEmpty(),
        code = 0,
        message = ""
    )

        override fun getEmpty(): MiniBusCreateOrderResponse {
            return emptyValue()
        }
        override fun parse(parser: JsonParser): MiniBusCreateOrderResponse {
            return readObject(parser)
        }

        override fun serializeFields(obj: MiniBusCreateOrderResponse, generator: JsonGenerator) {
            writeFields(obj, generator)
        }

        fun emptyValue(): MiniBusCreateOrderResponse {
            return empty
        }

        fun readObject(parser: JsonParser): MiniBusCreateOrderResponse {
            // Input that is not an object start is skipped whole and answered with the shared
            // empty reply, including its empty order.
            if (parser.currentToken!= JsonToken.START_OBJECT)
            {
                parser.skipChildren()
                return emptyValue()
            }
            var order: MiniBusOrder = com.zallerex.mobikeapp.minibus.data.MiniBusOrder.getEmpty()
            var code:Int=0
            var message:String=""

            while (parser.nextToken()!= JsonToken.END_OBJECT)
            {
                val fieldName=parser.currentName
                parser.nextToken()
                when(fieldName)
                {
                    "data"->{
                        // At this point the parser is on the first token of the "data" value, and
                        // that position is what MiniBusOrder.parse receives.
                        order=com.zallerex.mobikeapp.minibus.data.MiniBusOrder.parse(parser)

                    }
                    ("code")->{
                        code=parser.valueAsInt

                    }
                    ("message")->{
                        message=parser.getValueAsString("")

                    }
                    else->{
                        e.a.a(fieldName, MiniBusCreateOrderResponse.Companion)
                    }
                }
                // skipChildren acts only when the current token opens an object or array, so it
                // steps over nested values under unknown keys and leaves scalars untouched.
                parser.skipChildren()
            }
            return MiniBusCreateOrderResponse(
                order = order,
                code = code,
                message = message
            )
        }
        protected fun writeFields(value: MiniBusCreateOrderResponse, generator: JsonGenerator)
        {
            // The key is written here and the nested object by MiniBusOrder.serialize, which
            // produces the "data" key that readObject expects.
            generator.writeFieldName("data")
            com.zallerex.mobikeapp.minibus.data.MiniBusOrder.serialize(

                value.order,generator,true)

            generator.writeNumberField("code",value.code)
            generator.writeStringField("message",value.message)

        }
    }

}
