/*
 * Wraps a drawer payload under a single data key; parsing reads that one key through the nested
 * type's parser and serialization writes it back the same way.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class DrawerResponse(val data : DrawerData): Serializable {
	
	companion object : f<DrawerResponse>() {
		private val empty = DrawerResponse(DrawerData.getEmpty())

		override fun getEmpty(): DrawerResponse = empty

		override fun parse(jp: JsonParser): DrawerResponse {
			// A null or non-object input is skipped and yields the shared empty response, whose
			// data is the nested empty value.
			if (jp.currentToken != JsonToken.START_OBJECT) {
				jp.skipChildren()
				return getEmpty()
			}

			var data: DrawerData = DrawerData.getEmpty()


			while (jp.nextToken() != JsonToken.END_OBJECT) {
				val fieldName = jp.currentName
				jp.nextToken()
				when (fieldName) {
					"data" -> {
							data = DrawerData.parse(jp)
					}
					// unknown keys are reported to the parser generator
					else -> e.a(fieldName, DrawerResponse)
				}
				jp.skipChildren()
			}

			// If no data key appeared, data still holds the nested empty value here.
			return DrawerResponse(data)
		}

		protected override fun serializeFields(t: DrawerResponse, jg: JsonGenerator) {
			//write fields
			// writeEmbedded items
				val item = t.data
				jg.writeFieldName("data")
				DrawerData.serialize(item, jg, true)
		}
	}
}
