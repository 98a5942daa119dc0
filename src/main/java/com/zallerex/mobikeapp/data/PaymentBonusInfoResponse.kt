package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

/**
 * Wraps payment info that the JSON carries under the key "object".
 */
data class PaymentBonusInfoResponse(
		val data: MPaymentInfo
) : Serializable{

	companion object : f<PaymentBonusInfoResponse>(){

		private val empty = PaymentBonusInfoResponse(MPaymentInfo.getEmpty())

		override fun getEmpty(): PaymentBonusInfoResponse {
			return empty
		}

		override fun parse(jp: JsonParser): PaymentBonusInfoResponse {

			if (jp.l() != JsonToken.START_OBJECT) {
				jp.j()
				return empty
			}

			// Stays the empty MPaymentInfo when "object" is absent.
			var data = MPaymentInfo.getEmpty()

			while (jp.f() != JsonToken.END_OBJECT) {
				val fieldName = jp.s()
				jp.f()

				when (fieldName) {
					"object" -> {
						data = MPaymentInfo.parse(jp)
					}

					else -> e.a_4.a(fieldName, Companion)
				}

				jp.j()
			}

			return PaymentBonusInfoResponse(
					data = data
			)
		}

		override fun serializeFields(t: PaymentBonusInfoResponse, jg: JsonGenerator) {
			// Written back under "object", so parse and serialize use the same key.
			jg.a("object")
			MPaymentInfo.serialize(t.data, jg, true)
		}
	}

}
