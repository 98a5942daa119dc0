/*
 * Maps a drawer menu JSON object onto an immutable value and writes it back, using Jackson's
 * streaming parser and generator. Parsing reads key by key and hands the items array and the
 * record info object to their own parsers. Serialization writes the same six keys in a fixed
 * order.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class DrawerMenuInfo(
        val items : List<DrawerMenuItem>,
        val name : String,
        val id : Long,
        val startTime : Long,
        val endTime : Long,
        val recordInfo : AdxRecordInfo): Serializable {
	
	companion object : f<DrawerMenuInfo>() {
		private val empty =
				DrawerMenuInfo(listOf(), "", 0L, 0L, 0L, AdxRecordInfo.getEmpty())

		override fun getEmpty(): DrawerMenuInfo = empty

		override fun parse(jp: JsonParser): DrawerMenuInfo {
			// Any non-object token, such as null or an array, is skipped whole and yields the
			// shared empty value.
			if (jp.currentToken != JsonToken.START_OBJECT) {
				jp.skipChildren()
				return getEmpty()
			}

			// These defaults are used when a key is missing; a repeated key keeps its last value.
			var items: List<DrawerMenuItem> = listOf()
			var name: String = ""
			var id: Long = 0L
			var startTime: Long = 0L
			var endTime: Long = 0L
			var recordInfo: AdxRecordInfo = AdxRecordInfo.getEmpty()


			while (jp.nextToken() != JsonToken.END_OBJECT) {
				val fieldName = jp.currentName
				// Step from the field name onto its value token.
				jp.nextToken()
				when (fieldName) {
					"items" -> {
							items = DrawerMenuItem.arrayAdapter().parse(jp)
					}
					"name" -> {
							name = jp.getValueAsString("")
					}
					"id" -> {
							id = jp.valueAsLong
					}
					"startTime" -> {
							startTime = jp.valueAsLong
					}
					"endTime" -> {
							endTime = jp.valueAsLong
					}
					"recordInfo" -> {
							recordInfo = AdxRecordInfo.parse(jp)
					}
					// unknown keys are reported to the parser generator
					else -> e.a(fieldName, DrawerMenuInfo)
				}
				// This does nothing after a scalar; for an unread object or array value it skips
				// to the matching end so the loop stays on field names.
				jp.skipChildren()
			}

			return DrawerMenuInfo(items, name, id, startTime, endTime, recordInfo)
		}

		protected override fun serializeFields(t: DrawerMenuInfo, jg: JsonGenerator) {
			//write fields
				val item = t.items
				jg.writeFieldName("items")
				DrawerMenuItem.arrayAdapter().serialize(item, jg, true)

				val item1 = t.name
				jg.writeStringField("name", item1)

				val item2 = t.id
				jg.writeNumberField("id", item2)

				val item3 = t.startTime
				jg.writeNumberField("startTime", item3)

				val item4 = t.endTime
				jg.writeNumberField("endTime", item4)

			// writeEmbedded items
				val item5 = t.recordInfo
				jg.writeFieldName("recordInfo")
				AdxRecordInfo.serialize(item5, jg, true)
		}
	}
}
