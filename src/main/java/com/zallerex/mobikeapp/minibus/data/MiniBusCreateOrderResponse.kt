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

    companion object : f() {
        /**
         * The nested order defaults to MiniBusOrder's own empty value, so order is never null even
         * when "data" is missing.
         */
        private val empty

               = MiniBusCreateOrderResponse(
            order = MiniBusOrder.emptyValue(),
        code = 0,
        message = ""
    )

        override fun getEmpty(): Any {
            return emptyValue()
        }
        override fun parse(parser: JsonParser): Any {
            return readObject(parser)
        }

        override fun serializeFields(obj: Any, generator: JsonGenerator) {
            writeFields(obj as MiniBusCreateOrderResponse, generator)
        }

        fun emptyValue(): MiniBusCreateOrderResponse {
            return empty
        }

        fun readObject(parser: JsonParser): MiniBusCreateOrderResponse {
            if (parser.l()!= JsonToken.START_OBJECT)
            {
                parser.j()
                return emptyValue()
            }
            // Starts as MiniBusOrder's empty value, so a reply lacking "data" still produces a
            // usable, non-null order.
            var order: MiniBusOrder = com.zallerex.mobikeapp.minibus.data.MiniBusOrder.emptyValue()
            var code:Int=0
            var message:String=""

            while (parser.f()!= JsonToken.END_OBJECT)
            {
                val fieldName=parser.s()
                parser.f()
                when(fieldName)
                {
                    "data"->{
                        // The nested reader consumes the whole "data" value, applying its own
                        // empty fallback if that value is not an object.
                        order=com.zallerex.mobikeapp.minibus.data.MiniBusOrder.readObject(parser)

                    }
                    ("code")->{
                        code=parser.K()

                    }
                    ("message")->{
                        message=parser.getValueAsString("")

                    }
                    else->{
                        e.a.a(fieldName, MiniBusCreateOrderResponse.Companion)
                    }
                }
                parser.j()
            }
            return MiniBusCreateOrderResponse(
                order = order,
                code = code,
                message = message
            )
        }
        protected fun writeFields(value: MiniBusCreateOrderResponse, generator: JsonGenerator)
        {
            // This is written under the key "data", not "order", to mirror what readObject
            // expects.
            generator.a("data")
            // The nested order is passed to serialize with true, unlike the flat string and number
            // fields written directly afterwards.
            com.zallerex.mobikeapp.minibus.data.MiniBusOrder.serialize(

                value.order,generator,true)

            generator.writeNumberField("code",value.code)
            generator.writeStringField("message",value.message)

        }
    }

}
