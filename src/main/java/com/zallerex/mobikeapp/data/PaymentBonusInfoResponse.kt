/*
 * Wraps one MPaymentInfo under the JSON key "object", which maps to the property data in both
 * directions. Both parse and serializeFields call MPaymentInfo's companion for the nested value.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class PaymentBonusInfoResponse(
		val data: MPaymentInfo
) : Serializable{

	companion object : f<PaymentBonusInfoResponse>(){

		@JvmField val empty = PaymentBonusInfoResponse(MPaymentInfo.getEmpty())

		override fun getEmpty(): PaymentBonusInfoResponse {
			return empty
		}

		override fun parse(jp: JsonParser): PaymentBonusInfoResponse {

			if (jp.currentToken != JsonToken.START_OBJECT) {
				jp.skipChildren()
				return empty
			}

			// When the "object" key is absent, data stays this empty value.
			var data = MPaymentInfo.getEmpty()

			while (jp.nextToken() != JsonToken.END_OBJECT) {
				val fieldName = jp.currentName
				jp.nextToken()

				when (fieldName) {
					"object" -> {
						data = MPaymentInfo.parse(jp)
					}

					else -> e.a(fieldName, Companion)
				}

				jp.skipChildren()
			}

			return PaymentBonusInfoResponse(
					data = data
			)
		}

		override fun serializeFields(t: PaymentBonusInfoResponse, jg: JsonGenerator) {
			// Only the "object" key is written, so the output parses back through the same key.
			jg.writeFieldName("object")
			MPaymentInfo.serialize(t.data, jg, true)
		}
	}

}
