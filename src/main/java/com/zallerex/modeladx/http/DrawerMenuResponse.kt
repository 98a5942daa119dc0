/*
 * Wraps a drawer menu payload under a single data key and parses and writes it through the nested
 * type's own parser and serializer. If data is missing or the input is not an object, the nested
 * empty value is used.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class DrawerMenuResponse(val data : DrawerMenuData): Serializable {
	
	companion object : f<DrawerMenuResponse>() {
		private val empty = DrawerMenuResponse(DrawerMenuData.getEmpty())

		override fun getEmpty(): DrawerMenuResponse = empty

		override fun parse(jp: JsonParser): DrawerMenuResponse {
			if (jp.currentToken != JsonToken.START_OBJECT) {
				jp.skipChildren()
				return getEmpty()
			}

			var data: DrawerMenuData = DrawerMenuData.getEmpty()


			// Keys other than data are not stored, and skipChildren below discards their nested
			// values.
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				val fieldName = jp.currentName
				jp.nextToken()
				when (fieldName) {
					"data" -> {
							data = DrawerMenuData.parse(jp)
					}
					// unknown keys are reported to the parser generator
					else -> e.a(fieldName, DrawerMenuResponse)
				}
				jp.skipChildren()
			}

			return DrawerMenuResponse(data)
		}

		protected override fun serializeFields(t: DrawerMenuResponse, jg: JsonGenerator) {
			//write fields
			// writeEmbedded items
				val item = t.data
				jg.writeFieldName("data")
				// The field name goes first, then the nested object is written as its value.
				DrawerMenuData.serialize(item, jg, true)
		}
	}
}
