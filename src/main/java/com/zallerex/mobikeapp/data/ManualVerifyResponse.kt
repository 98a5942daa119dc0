/*
 * Reads and writes a JSON wrapper object whose only recognized key, "object", holds a
 * ManualVerifyInfo, which is exposed here as the data property. The companion's parse walks the
 * object's fields and hands the nested value to ManualVerifyInfo.parse. serializeFields writes the
 * same key back, so a value round-trips under "object" rather than "data".
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class ManualVerifyResponse(@JvmField val data:ManualVerifyInfo): Serializable {
    companion object : f<ManualVerifyResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty: ManualVerifyResponse = ManualVerifyResponse(ManualVerifyInfo.empty)

        override fun parse(jp: JsonParser): ManualVerifyResponse {
            // A value that is not an object gives the shared empty instance, and skipChildren
            // steps over a whole array so the parser ends up past that value.
            if (jp.currentToken!=JsonToken.START_OBJECT){
                jp.skipChildren()
                return ManualVerifyResponse.empty
            }

            var data = ManualVerifyInfo.empty

            while(jp.nextToken()!=JsonToken.END_OBJECT){
                val fieldName =jp.currentName
                jp.nextToken()
                when(fieldName){
                    "object" -> data = ManualVerifyInfo.parse(jp)
                    else -> e.a(fieldName,this)
                }
                jp.skipChildren()
            }

            return ManualVerifyResponse(data)
        }


        override fun serializeFields(t: ManualVerifyResponse, jg: JsonGenerator) {
         jg.writeFieldName("object")
            ManualVerifyInfo.serialize(t.data,jg,true)
        }
    }
}
