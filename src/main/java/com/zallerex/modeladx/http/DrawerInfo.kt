/*
 * Reads and writes a JSON object whose only recognised key is items, whose value goes to
 * DrawerItem's array adapter. A value that is not an object, or an object with no items key, gives
 * an empty list.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class DrawerInfo(val items: List<DrawerItem>) : Serializable {
  companion object : f<DrawerInfo>() {
    private val empty: DrawerInfo = DrawerInfo(emptyList())
    override fun getEmpty(): DrawerInfo = empty

    override fun parse(jp: JsonParser): DrawerInfo {
      if (jp.currentToken != JsonToken.START_OBJECT) {
        jp.skipChildren()
        return empty
      }
      var items: List<DrawerItem> = emptyList()
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        val fieldName = jp.currentName
        jp.nextToken()
        when (fieldName) {
          "items" -> items = DrawerItem.arrayAdapter().parse(jp)
          else -> e.a(fieldName, DrawerInfo)
        }
        // Jumps over an unread nested value, such as an object under an unknown key, so the loop
        // stays aligned on field names.
        jp.skipChildren()
      }
      return DrawerInfo(items)
    }

    override fun serializeFields(t: DrawerInfo, jg: JsonGenerator) {
      jg.writeFieldName("items")
      DrawerItem.arrayAdapter().serialize(t.items, jg, true)
    }
  }
}
