/*
 * Models a notification with text, an image link, a count limit and two buttons, and maps it to
 * and from JSON. parse walks the fields in whatever order they arrive and hands okButton and
 * cancelButton to I18nCommonNotiBtInfo.parse. Any absent field keeps its default, so
 * {"title":"Hi"} gives empty strings, limitNum 0 and both buttons equal to
 * I18nCommonNotiBtInfo.empty. serializeFields writes the same seven names and nests each button
 * through I18nCommonNotiBtInfo.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class I18nCommonNotiInfo(
		val id : String,
		val title : String,
		val content : String,
		val image : String, //图片链接
		val limitNum : Int, //次数
		val okButton: I18nCommonNotiBtInfo,
		val cancelButton: I18nCommonNotiBtInfo
) : Serializable {
	companion object : f<I18nCommonNotiInfo>() {
		override fun getEmpty() = empty
		@JvmField val empty: I18nCommonNotiInfo = I18nCommonNotiInfo("","","","",0, I18nCommonNotiBtInfo.empty, I18nCommonNotiBtInfo.empty)

		override fun parse(jp: JsonParser): I18nCommonNotiInfo {
			if (jp.currentToken != JsonToken.START_OBJECT) {
				jp.skipChildren()
				return empty
			} else {
				var okButton = I18nCommonNotiBtInfo.empty
				var cancelButton = I18nCommonNotiBtInfo.empty;
				var id = ""
				var title = ""
				var content = ""
				var image = ""
				var limitNum = 0
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					val fieldName = jp.currentName
					jp.nextToken()
					when (fieldName) {
						"id" -> id = jp.getValueAsString("")
						"title" -> title = jp.getValueAsString("")
						"content" -> content = jp.getValueAsString("")
						"image" -> image = jp.getValueAsString("")
						"limitNum" -> limitNum = jp.valueAsInt
						"okButton" -> okButton = I18nCommonNotiBtInfo.parse(jp)
						"cancelButton" -> cancelButton = I18nCommonNotiBtInfo.parse(jp)
						else -> e.a.a(fieldName, Companion)
					}
					// After a button is parsed, the parser already sits on that button's
					// END_OBJECT, so this skip does nothing there; it matters only for unknown
					// nested values.
					jp.skipChildren()
				}
				return I18nCommonNotiInfo(id,title,content,image,limitNum,okButton,cancelButton)
			}
		}

		override fun serializeFields(t: I18nCommonNotiInfo, jg: JsonGenerator) {
			jg.writeStringField("id", t.id)
			jg.writeStringField("title", t.title)
			jg.writeStringField("content", t.content)
			jg.writeStringField("image", t.image)
			jg.writeNumberField("limitNum", t.limitNum)
			jg.writeFieldName("okButton")
			I18nCommonNotiBtInfo.serialize(t.okButton,jg,true)
			jg.writeFieldName("cancelButton")
			I18nCommonNotiBtInfo.serialize(t.cancelButton,jg,true)
		}
	}
}
