/*
 * Wraps a single MocarCouponData under the JSON key data and parses and writes that wrapper.
 * Parsing hands the parser, positioned on the data value, to MocarCouponData.parseCouponData,
 * which consumes the nested object. Writing emits the field name and then passes the nested value
 * to MocarCouponData's companion.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MocarCouponDataResponse (
        val data:MocarCouponData
):Serializable{
    companion object:f<MocarCouponDataResponse>(){
        private val empty= MocarCouponDataResponse(MocarCouponData.emptyInstance())
        override fun getEmpty(): MocarCouponDataResponse {
           return emptyInstance()
        }
        override fun parse(parser: JsonParser): MocarCouponDataResponse {
            return parseCouponDataResponse(parser)
        }
        fun emptyInstance(): MocarCouponDataResponse {
            return empty
        }
        fun parseCouponDataResponse(jp: JsonParser):MocarCouponDataResponse{
            if(jp.currentToken !=JsonToken.START_OBJECT){
                jp.skipChildren()
                return emptyInstance()
            }
            // Starts as the shared empty coupon, so a response without a data key, such as {},
            // yields a wrapper around MocarCouponData.emptyInstance().
            var data=MocarCouponData.emptyInstance()
            while (jp.nextToken()!=JsonToken.END_OBJECT){
              var fieldName=jp.currentName
                jp.nextToken()
                when(fieldName){
                    "data"->data= MocarCouponData.parseCouponData(jp)
                    else->{
                        e.a.a(fieldName,MocarCouponDataResponse)
                    }
                }
                // After parseCouponData, the parser already rests on the nested END_OBJECT, which
                // skipChildren leaves alone; for other keys, it skips object or array values.
                jp.skipChildren()
            }
            return MocarCouponDataResponse(data)
        }

        override fun serializeFields(t: MocarCouponDataResponse, jg: JsonGenerator) {
            writeFields(t,jg)
        }

        protected fun writeFields(t: MocarCouponDataResponse, jg: JsonGenerator) {
            // The field name has to be written before serialize so that the nested object is
            // attached to the key data.
            jg.writeFieldName("data")
            MocarCouponData.serialize(t.data,jg,true)
        }
    }


}
