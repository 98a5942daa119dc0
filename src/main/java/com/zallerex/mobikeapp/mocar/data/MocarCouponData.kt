package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * The couponId property travels as "couponUserId" in JSON, both when read and when written.
 */
data class MocarCouponData(
        val couponId:String,
        val deductionFee:Double ,
        val hasCoupon:Boolean ,
        val payFee:Double
) :Serializable{
    companion object: f(){
        /**
         * Shared fallback: no coupon id, zero fees and hasCoupon false.
         */
        private val empty= MocarCouponData("",0.0,false,0.0)
        override fun getEmpty(): Any {
            return emptyInstance()
        }
        override fun parse(parser: JsonParser): Any {
            return parseCouponData(parser)
        }
        fun emptyInstance(): MocarCouponData {
            return empty
        }
        fun parseCouponData(jp: JsonParser): MocarCouponData {
            // A non-object value such as JSON null gives the empty instance, never null.
            if (jp.l()!= JsonToken.START_OBJECT){
                jp.j()
                return emptyInstance()
            }
            var couponId=""
            var deductionFee=0.0
            var hasCoupon=false
            var payFee=0.0
            while (jp.f()!=JsonToken.END_OBJECT){
                var fieldName=jp.s()
                jp.f()
                when(fieldName){
                   "couponUserId" ->couponId=jp.a("")
                    "deductionFee" ->deductionFee=jp.M()
                    "hasCoupon" ->hasCoupon=jp.N()
                    "payFee" ->payFee=jp.M()
                    else->{
                        e.a_4.a(fieldName,MocarCouponData)
                    }
                }
                jp.j()
            }
            return MocarCouponData(couponId,deductionFee,hasCoupon,payFee)
        }

        override fun serializeFields(o: Any, generator: JsonGenerator) {
            writeFields(o as MocarCouponData,generator)
        }
        protected fun writeFields(t: MocarCouponData, jg: JsonGenerator) {
            // Kept as "couponUserId" so the parser above reads this output back into the same
            // couponId.
            jg.a("couponUserId",t.couponId)
            jg.a("deductionFee",t.deductionFee)
            jg.a("hasCoupon",t.hasCoupon)
            jg.a("payFee", t.payFee)
        }

    }

}
