/*
 * Wraps a notification payload with a numeric code and a message, and maps it to and from JSON.
 * Parsing hands the data field to I18nCommonNotiInfo.parse, which in turn parses both buttons, so
 * one pass reads the whole tree. serializeFields writes code, data and message in that order.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class I18nCommonNotiResponse(
		val code: Int,
		val data: I18nCommonNotiInfo,
		val message: String
) : Serializable {
	companion object : f<I18nCommonNotiResponse>() {
		override fun getEmpty() = empty
		@JvmField val empty: I18nCommonNotiResponse = I18nCommonNotiResponse(0, I18nCommonNotiInfo.empty, "")

		override fun parse(jp: JsonParser): I18nCommonNotiResponse {
			return if (jp.currentToken != JsonToken.START_OBJECT) {
				jp.skipChildren()
				empty
			} else {
				var code = 0
				var data = I18nCommonNotiInfo.empty
				var message = ""
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					val fieldName = jp.currentName
					jp.nextToken()
					when (fieldName) {
						"code" -> code = jp.valueAsInt
						"data" -> data = I18nCommonNotiInfo.parse(jp)
						"message" -> message = jp.getValueAsString("")
						else -> e.a.a(fieldName, Companion)
					}
					jp.skipChildren()
				}
				I18nCommonNotiResponse(code, data, message)
			}
		}

		override fun serializeFields(t: I18nCommonNotiResponse, jg: JsonGenerator) {
			jg.writeNumberField("code", t.code)
			jg.writeFieldName("data")
			I18nCommonNotiInfo.serialize(t.data,jg,true)
			jg.writeStringField("message", t.message)
		}
	}
}
