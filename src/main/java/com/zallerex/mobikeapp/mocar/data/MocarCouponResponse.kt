/*
 * Same shape and JSON format as MocarCouponDataResponse: one MocarCouponData read from and written
 * to the key data. Its companion fills in the f hooks with a shared empty value, a parser that
 * passes the nested object to MocarCouponData.parseCouponData, and a writer that emits the data
 * key before the nested value.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MocarCouponResponse(
        val data:MocarCouponData
 ):Serializable{
     companion object:f<MocarCouponResponse>(){
         private val empty= MocarCouponResponse(MocarCouponData.emptyInstance())
         override fun getEmpty(): MocarCouponResponse {
           return emptyInstance()
         }

         override fun parse(parser: JsonParser): MocarCouponResponse {
             return parseCouponResponse(parser)
         }

         override fun serializeFields(o: MocarCouponResponse, gen: JsonGenerator) {
             writeFields(o,gen)
         }

         fun emptyInstance():MocarCouponResponse{
             return empty
         }
         fun parseCouponResponse(jp:JsonParser):MocarCouponResponse{
            // Expects the parser on this wrapper's START_OBJECT; a JSON null here, for example, is
            // skipped and the empty response, whose data is the empty coupon, is returned.
            if(jp.currentToken!=JsonToken.START_OBJECT){
                jp.skipChildren()
                return emptyInstance()
            }
            var data=MocarCouponData.emptyInstance()
            // The loop stops on this wrapper's END_OBJECT because parseCouponData fully consumes
            // the nested coupon object before the next nextToken.
            while (jp.nextToken()!=JsonToken.END_OBJECT){
              var fieldName=jp.currentName
                jp.nextToken()
                when(fieldName){
                    "data" ->data=MocarCouponData.parseCouponData(jp)
                    else->{
                        e.a.a(fieldName,MocarCouponResponse)
                    }
                }
                jp.skipChildren()
            }
              return MocarCouponResponse(data)
         }

         /**
          * Emits only the data key and the nested value; the wrapper's own braces are not written
          * here.
          */
         protected fun writeFields(t: MocarCouponResponse, jg: JsonGenerator) {
             jg.writeFieldName("data")
             MocarCouponData.serialize(t.data,jg,true)
         }

     }
}
