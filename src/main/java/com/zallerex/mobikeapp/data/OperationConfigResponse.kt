/*
 * Maps a JSON object holding one OperationConfig under the key "object" to the property data, and
 * back. parse expects the parser already on the value's first token; a missing key leaves
 * OperationConfig.empty in place.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class OperationConfigResponse(val data: OperationConfig) : Serializable {
  companion object : f<OperationConfigResponse>() {
    override fun getEmpty() = empty
    @JvmField val empty: OperationConfigResponse =
        OperationConfigResponse(OperationConfig.empty)

    /**
     * Non-object input such as JSON null or an array is skipped whole and returns the shared empty
     * instance.
     */
    override fun parse(jp: JsonParser) = if ((jp.currentToken) != JsonToken.START_OBJECT) {
      jp.skipChildren()
      empty
    } else {
      var dataA: OperationConfig = OperationConfig.empty
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        val fieldName = jp.currentName
        jp.nextToken()
        when (fieldName) {
          "object" -> dataA = OperationConfig.parse(jp)
          else -> e.a(fieldName, this)
        }
        // Moves past an unread nested object or array, such as an unknown key's value, so the next
        // nextToken reaches the following key or END_OBJECT.
        jp.skipChildren()
      }
      OperationConfigResponse(
          data = dataA
      )
    }

    protected override fun serializeFields(t: OperationConfigResponse, jg: JsonGenerator) {
      jg.writeFieldName("object")
      OperationConfig.serialize(t.data, jg, true)
    }
  }
}
