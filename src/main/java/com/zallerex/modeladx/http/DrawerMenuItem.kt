/*
 * Parses one drawer menu entry (its order, link, icon and title) from a JSON object and writes it
 * back with the same four keys. Missing keys keep zero or empty-string defaults.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class DrawerMenuItem(
        val sidebarOrder : Int,
        val sidebarLink : String,
        val sidebarIcon : String,
        val sidebarTitle : String): Serializable {
	
	companion object : f<DrawerMenuItem>() {
		private val empty =
				DrawerMenuItem(0, "", "", "")

		override fun getEmpty(): DrawerMenuItem = empty

		override fun parse(jp: JsonParser): DrawerMenuItem {
			// A non-object token such as JSON null is skipped and replaced by the shared empty
			// entry.
			if (jp.currentToken != JsonToken.START_OBJECT) {
				jp.skipChildren()
				return getEmpty()
			}

			var sidebarOrder: Int = 0
			var sidebarLink: String = ""
			var sidebarIcon: String = ""
			var sidebarTitle: String = ""


			while (jp.nextToken() != JsonToken.END_OBJECT) {
				val fieldName = jp.currentName
				jp.nextToken()
				when (fieldName) {
					"sidebarOrder" -> {
							sidebarOrder = jp.valueAsInt
					}
					"sidebarLink" -> {
							// The empty-string default is returned when the value is JSON null, so
							// the field never ends up null.
							sidebarLink = jp.getValueAsString("")
					}
					"sidebarIcon" -> {
							sidebarIcon = jp.getValueAsString("")
					}
					"sidebarTitle" -> {
							sidebarTitle = jp.getValueAsString("")
					}
					// unknown keys are reported to the parser generator
					else -> e.a(fieldName, DrawerMenuItem)
				}
				// Skips any nested structure under an unrecognized key so the next token read is a
				// field name or the closing brace.
				jp.skipChildren()
			}

			return DrawerMenuItem(sidebarOrder, sidebarLink, sidebarIcon, sidebarTitle)
		}

		/**
		 * Writes every field, even when it still holds its default.
		 */
		protected override fun serializeFields(t: DrawerMenuItem, jg: JsonGenerator) {
			//write fields
				val item = t.sidebarOrder
				jg.writeNumberField("sidebarOrder", item)

				val item1 = t.sidebarLink
				jg.writeStringField("sidebarLink", item1)

				val item2 = t.sidebarIcon
				jg.writeStringField("sidebarIcon", item2)

				val item3 = t.sidebarTitle
				jg.writeStringField("sidebarTitle", item3)
		}
	}
}
