/*
 * Maps one sidebar entry, made of an order number and three strings, between a JSON object and
 * DrawerItem. Each parsed value falls back to 0 or "" when it is absent or unusable.
 * serializeFields writes all four keys as a number and strings.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class DrawerItem(
  val sidebar_order: Int,
  val sidebar_icon: String,
  val sidebar_title: String,
  val sidebar_link: String) : Serializable {
  companion object : f<DrawerItem>() {
    private val empty: DrawerItem = DrawerItem(0, "", "", "")
    override fun getEmpty(): DrawerItem = empty

    override fun parse(jp: JsonParser): DrawerItem {
      if (jp.currentToken != JsonToken.START_OBJECT) {
        jp.skipChildren()
        return empty
      }
      var order = 0
      var icon = ""
      var title = ""
      var link = ""
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        val fieldName = jp.currentName
        jp.nextToken()
        when (fieldName) {
          "sidebar_order" -> order = jp.valueAsInt
          "sidebar_icon" -> icon = jp.getValueAsString("")
          "sidebar_title" -> title = jp.getValueAsString("")
          "sidebar_link" -> link = jp.getValueAsString("")
          else -> e.a(fieldName, DrawerItem)
        }
        jp.skipChildren()
      }
      return DrawerItem(order, icon, title, link)
    }

    /**
     * Writes only the field entries and no braces around them.
     */
    override fun serializeFields(t: DrawerItem, jg: JsonGenerator) {
      jg.writeNumberField("sidebar_order", t.sidebar_order)
      jg.writeStringField("sidebar_icon", t.sidebar_icon)
      jg.writeStringField("sidebar_title", t.sidebar_title)
      jg.writeStringField("sidebar_link", t.sidebar_link)
    }
  }
}
