/*
 * Parses and writes a one-field object whose JSON key "singleclusterurl" becomes the nullable
 * property icon, with nullOrNonEmptyString used in both directions. Parsing loops key by key until
 * END_OBJECT and builds a new instance.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class OperationIconConfig(val icon: String?) : Serializable {
  companion object : f<OperationIconConfig>() {
    override fun getEmpty() = empty
    @JvmField val empty: OperationIconConfig =
        OperationIconConfig(null)

    /**
     * Without a START_OBJECT the value is skipped and empty, whose icon is null, is returned.
     */
    override fun parse(jp: JsonParser) = if ((jp.currentToken) != JsonToken.START_OBJECT) {
      jp.skipChildren()
      empty
    } else {
      var iconA: String? = null
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        val fieldName = jp.currentName
        jp.nextToken()
        when (fieldName) {
          "singleclusterurl" -> iconA = nullOrNonEmptyString.parse(jp)
          else -> e.a(fieldName, this)
        }
        jp.skipChildren()
      }
      OperationIconConfig(
          icon = iconA
      )
    }

    /**
     * The key is written even when icon is null; how that value comes out is left to
     * nullOrNonEmptyString.
     */
    protected override fun serializeFields(t: OperationIconConfig, jg: JsonGenerator) {
      jg.writeFieldName("singleclusterurl")
      nullOrNonEmptyString.serialize(t.icon, jg, true)
    }
  }
}
