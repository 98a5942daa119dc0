package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.JsonObjectParser
import org.snailya.kotlinparsergenerator.UnknownFieldHandler

data class ManualVerifyResponse(@JvmField val data:ManualVerifyInfo): Serializable {
    companion object : JsonObjectParser<ManualVerifyResponse>() {
        override val empty: ManualVerifyResponse = ManualVerifyResponse(ManualVerifyInfo.empty)

        override fun parse(jp: JsonParser): ManualVerifyResponse {
            // Any input that is not an object yields the shared empty response rather than an
            // error.
            if (jp.l()!=JsonToken.START_OBJECT){
                jp.j()
                return ManualVerifyResponse.empty
            }

            // Stays ManualVerifyInfo.empty when the "object" key is absent, so the result is never
            // null.
            var data = ManualVerifyInfo.empty

            while(jp.f()!=JsonToken.END_OBJECT){
                val fieldName =jp.s()
                jp.f()
                when(fieldName){
                    "object" -> data = ManualVerifyInfo.parse(jp)
                    else -> UnknownFieldHandler.handle(fieldName,this)
                }
                jp.j()
            }

            return ManualVerifyResponse(data)
        }


        override fun serializeFields(t: ManualVerifyResponse, jg: JsonGenerator) {
         // Must stay "object" to match the key that parse reads, or a round trip drops the
         // payload.
         jg.a("object")
            ManualVerifyInfo.serialize(t.data,jg,true)
        }
    }
}
