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
		override val empty: I18nFenceInfoResponse = I18nFenceInfoResponse(0, null, I18nFencePenaltyInfo.empty)

		override fun parse(jp: JsonParser): I18nFenceInfoResponse {
			return if (jp.l() != JsonToken.START_OBJECT) {
				jp.j()
				empty
			} else {
				var code = 0
				var message: String? = null
				var data = I18nFencePenaltyInfo.empty
				while (jp.f() != JsonToken.END_OBJECT) {
					val fieldName = jp.s()
					jp.f()
					when (fieldName) {
						"code" -> code = jp.K()
						"message" -> message = nullOrNonEmptyString.parse(jp)
						"data" -> data = I18nFencePenaltyInfo.parse(jp)
						else -> e.a.a(fieldName, Companion)
					}
					jp.j()
				}
				I18nFenceInfoResponse(code, message, data)
			}
		}

		override fun serializeFields(t: I18nFenceInfoResponse, jg: JsonGenerator) {
			jg.writeNumberField("code", t.code)
			jg.a("message")
			// This writes through the same nullOrNonEmptyString that parse reads with, so the
			// nullable message keeps one format both ways.
			nullOrNonEmptyString.serialize(t.message, jg, true)
			jg.a("data")
			I18nFencePenaltyInfo.serialize(t.data,jg,true)
		}
	}
}
