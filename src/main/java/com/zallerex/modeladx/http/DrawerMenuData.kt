/*
 * Mirrors DrawerData field for field, but parses and writes its infos list with DrawerMenuInfo's
 * array adapter. The other three keys are plain integers. Parsing accepts only an object and
 * otherwise returns the shared empty instance.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class DrawerMenuData(
  val infos: List<DrawerMenuInfo>,
  val type: Int,
  val businessId: Int,
  val spotId: Int) : Serializable {
  companion object : f<DrawerMenuData>() {
    private val empty: DrawerMenuData = DrawerMenuData(emptyList(), 0, 0, 0)
    override fun getEmpty(): DrawerMenuData = empty

    override fun parse(jp: JsonParser): DrawerMenuData {
      if (jp.currentToken != JsonToken.START_OBJECT) {
        jp.skipChildren()
        return empty
      }
      var infos: List<DrawerMenuInfo> = emptyList()
      var type = 0
      var businessId = 0
      var spotId = 0
      // Keys may come in any order. If a key repeats, the last value wins, so {"type":1,"type":2}
      // gives type 2.
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        val fieldName = jp.currentName
        jp.nextToken()
        when (fieldName) {
          "infos" -> infos = DrawerMenuInfo.arrayAdapter().parse(jp)
          "type" -> type = jp.valueAsInt
          "businessId" -> businessId = jp.valueAsInt
          "spotId" -> spotId = jp.valueAsInt
          else -> e.a(fieldName, DrawerMenuData)
        }
        // Skips an unread object or array value so the following token is the next field name or
        // the closing brace.
        jp.skipChildren()
      }
      return DrawerMenuData(infos, type, businessId, spotId)
    }

    /**
     * The output order is infos, type, businessId, spotId, which matches the order of parse's
     * branches.
     */
    override fun serializeFields(t: DrawerMenuData, jg: JsonGenerator) {
      jg.writeFieldName("infos")
      DrawerMenuInfo.arrayAdapter().serialize(t.infos, jg, true)
      jg.writeNumberField("type", t.type)
      jg.writeNumberField("businessId", t.businessId)
      jg.writeNumberField("spotId", t.spotId)
    }
  }
}
