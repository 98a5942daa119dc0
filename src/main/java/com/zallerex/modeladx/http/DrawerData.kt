/*
 * Converts a JSON object holding an infos list and three integer fields to and from DrawerData
 * using Jackson's streaming API. Parsing walks the tokens field by field and passes the infos
 * value to the DrawerInfo array adapter. Any field that is missing keeps its zero or empty
 * default. serializeFields writes the same four keys back.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class DrawerData(
  val infos: List<DrawerInfo>,
  val type: Int,
  val businessId: Int,
  val spotId: Int) : Serializable {
  companion object : f<DrawerData>() {
    private val empty: DrawerData = DrawerData(emptyList(), 0, 0, 0)
    override fun getEmpty(): DrawerData = empty

    override fun parse(jp: JsonParser): DrawerData {
      // A null, scalar or array in place of the object is skipped whole and returns the shared
      // empty instance.
      if (jp.currentToken != JsonToken.START_OBJECT) {
        jp.skipChildren()
        return empty
      }
      var infos: List<DrawerInfo> = emptyList()
      var type = 0
      var businessId = 0
      var spotId = 0
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        val fieldName = jp.currentName
        jp.nextToken()
        when (fieldName) {
          "infos" -> infos = DrawerInfo.arrayAdapter().parse(jp)
          "type" -> type = jp.valueAsInt
          "businessId" -> businessId = jp.valueAsInt
          "spotId" -> spotId = jp.valueAsInt
          else -> e.a(fieldName, DrawerData)
        }
        // Moves past any object or array value that was not consumed, so the next nextToken lands
        // on a field name; on a scalar it does nothing.
        jp.skipChildren()
      }
      return DrawerData(infos, type, businessId, spotId)
    }

    override fun serializeFields(t: DrawerData, jg: JsonGenerator) {
      jg.writeFieldName("infos")
      DrawerInfo.arrayAdapter().serialize(t.infos, jg, true)
      jg.writeNumberField("type", t.type)
      jg.writeNumberField("businessId", t.businessId)
      jg.writeNumberField("spotId", t.spotId)
    }
  }
}
