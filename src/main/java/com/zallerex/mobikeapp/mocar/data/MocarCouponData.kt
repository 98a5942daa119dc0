/*
 * Holds a coupon id, two Double amounts and a Boolean flag, and converts them to and from JSON
 * with the same token-loop pattern as MocarCarType. The id is stored as couponId but travels under
 * the key couponUserId in both directions.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MocarCouponData(
        val couponId:String,
        val deductionFee:Double ,
        val hasCoupon:Boolean ,
        val payFee:Double
) :Serializable{
    companion object: f<MocarCouponData>(){
        /**
         * Shared default returned for non-object input and used by both response wrappers as the
         * starting value of their data field.
         */
        private val empty= MocarCouponData("",0.0,false,0.0)
        override fun getEmpty(): MocarCouponData {
            return emptyInstance()
        }
        override fun parse(parser: JsonParser): MocarCouponData {
            return parseCouponData(parser)
        }
        fun emptyInstance(): MocarCouponData {
            return empty
        }
        fun parseCouponData(jp: JsonParser): MocarCouponData {
            // Also reached from the response wrappers when their data value is null or a scalar;
            // skipChildren then does nothing and the empty value is returned.
            if (jp.currentToken!= JsonToken.START_OBJECT){
                jp.skipChildren()
                return emptyInstance()
            }
            var couponId=""
            var deductionFee=0.0
            var hasCoupon=false
            var payFee=0.0
            while (jp.nextToken()!=JsonToken.END_OBJECT){
                var fieldName=jp.currentName
                jp.nextToken()
                // valueAsDouble and valueAsBoolean fall back to 0.0 and false, so
                // {"hasCoupon":"yes"} leaves hasCoupon false while {"payFee":"12.5"} gives 12.5.
                when(fieldName){
                   "couponUserId" ->couponId=jp.getValueAsString("")
                    "deductionFee" ->deductionFee=jp.valueAsDouble
                    "hasCoupon" ->hasCoupon=jp.valueAsBoolean
                    "payFee" ->payFee=jp.valueAsDouble
                    else->{
                        e.a.a(fieldName,MocarCouponData)
                    }
                }
                jp.skipChildren()
            }
            return MocarCouponData(couponId,deductionFee,hasCoupon,payFee)
        }

        override fun serializeFields(o: MocarCouponData, generator: JsonGenerator) {
            writeFields(o,generator)
        }
        protected fun writeFields(t: MocarCouponData, jg: JsonGenerator) {
            // Writes couponId back under couponUserId, matching the parser, so
            // {"couponUserId":"A1"} round-trips to the same key.
            jg.writeStringField("couponUserId",t.couponId)
            jg.writeNumberField("deductionFee",t.deductionFee)
            jg.writeBooleanField("hasCoupon",t.hasCoupon)
            jg.writeNumberField("payFee", t.payFee)
        }

    }

}
