/*
 * Holds one notification button's link and type and converts it to and from JSON with Jackson's
 * streaming parser and generator. parse reads an object field by field and keeps defaults for
 * missing fields. serializeFields writes both fields back under the same names.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * okButton 和 cancelButton 模型一致
 */
data class I18nCommonNotiBtInfo(
		val url : String, // 按钮链接
		val type : Int
) : Serializable {
	companion object : f<I18nCommonNotiBtInfo>() {
		override fun getEmpty() = empty
		@JvmField val empty: I18nCommonNotiBtInfo = I18nCommonNotiBtInfo("", 0)

		override fun parse(jp: JsonParser): I18nCommonNotiBtInfo {
			// Any value that is not an object, such as null or an array, is skipped whole and
			// yields the shared empty instance rather than null.
			return if (jp.currentToken != JsonToken.START_OBJECT) {
				jp.skipChildren()
				empty
			} else {
				var url = ""
				var type = 0
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					val fieldName = jp.currentName
					jp.nextToken()
					when (fieldName) {
						"url" -> url = jp.getValueAsString("")
						"type" -> type = jp.valueAsInt
						else -> e.a.a(fieldName, Companion)
					}
					// Steps past an object or array left under an unknown field; after a scalar
					// value this does nothing.
					jp.skipChildren()
				}
				I18nCommonNotiBtInfo(url,type)
			}
		}

		override fun serializeFields(t: I18nCommonNotiBtInfo, jg: JsonGenerator) {
			jg.writeStringField("url", t.url)
			jg.writeNumberField("type", t.type)
		}
	}
}
