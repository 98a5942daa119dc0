/*
 * Wraps an I18nFencePenaltyInfo payload with a code and an optional message, and maps it to and
 * from JSON. Unlike the notification response, message is nullable. It starts as null and is read
 * through nullOrNonEmptyString, and serialization writes it through the same object, so null and
 * non-null messages share one path. The data object goes through I18nFencePenaltyInfo in both
 * directions.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class I18nFenceInfoResponse(
		val code: Int,
		val message: String?,
		val data: I18nFencePenaltyInfo
) : Serializable {
	companion object : f<I18nFenceInfoResponse>() {
		override fun getEmpty() = empty
		@JvmField val empty: I18nFenceInfoResponse = I18nFenceInfoResponse(0, null, I18nFencePenaltyInfo.empty)

		override fun parse(jp: JsonParser): I18nFenceInfoResponse {
			return if (jp.currentToken != JsonToken.START_OBJECT) {
				jp.skipChildren()
				empty
			} else {
				var code = 0
				// Stays null when the message field is absent from the object.
				var message: String? = null
				var data = I18nFencePenaltyInfo.empty
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					val fieldName = jp.currentName
					jp.nextToken()
					when (fieldName) {
						"code" -> code = jp.valueAsInt
						"message" -> message = nullOrNonEmptyString.parse(jp)
						"data" -> data = I18nFencePenaltyInfo.parse(jp)
						else -> e.a.a(fieldName, Companion)
					}
					jp.skipChildren()
				}
				I18nFenceInfoResponse(code, message, data)
			}
		}

		override fun serializeFields(t: I18nFenceInfoResponse, jg: JsonGenerator) {
			jg.writeNumberField("code", t.code)
			jg.writeFieldName("message")
			nullOrNonEmptyString.serialize(t.message, jg, true)
			jg.writeFieldName("data")
			I18nFencePenaltyInfo.serialize(t.data,jg,true)
		}
	}
}
