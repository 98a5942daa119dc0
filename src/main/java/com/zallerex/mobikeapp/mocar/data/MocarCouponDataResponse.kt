package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * Wraps the coupon payload under a "data" key.
 */
data class MocarCouponDataResponse (
        val data:MocarCouponData
):Serializable{
    companion object:f(){
        /**
         * Built from the coupon's shared empty instance, so a missing "data" gives an equal value.
         */
        private val empty= MocarCouponDataResponse(MocarCouponData.emptyInstance())
        override fun getEmpty(): Any {
           return emptyInstance()
        }
        override fun parse(parser: JsonParser): Any {
            return parseCouponDataResponse(parser)
        }
        fun emptyInstance(): MocarCouponDataResponse {
            return empty
        }
        fun parseCouponDataResponse(jp: JsonParser):MocarCouponDataResponse{
            if(jp.l() !=JsonToken.START_OBJECT){
                jp.j()
                return emptyInstance()
            }
            // Stays the empty coupon when the response has no "data" field.
            var data=MocarCouponData.emptyInstance()
            while (jp.f()!=JsonToken.END_OBJECT){
              var fieldName=jp.s()
                jp.f()
                when(fieldName){
                    "data"->data= MocarCouponData.parseCouponData(jp)
                    else->{
                        e.a_4.a(fieldName,MocarCouponDataResponse)
                    }
                }
                jp.j()
            }
            return MocarCouponDataResponse(data)
        }

        override fun serializeFields(t: Any, jg: JsonGenerator) {
            writeFields(t as MocarCouponDataResponse,jg)
        }

        protected fun writeFields(t: MocarCouponDataResponse, jg: JsonGenerator) {
            // Writes the "data" key first; the nested coupon is then written as its value.
            jg.a("data")
            MocarCouponData.serialize(t.data,jg,true)
        }
    }


}
