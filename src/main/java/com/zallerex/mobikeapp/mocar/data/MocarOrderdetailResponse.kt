/*
 * Reads and writes the response envelope whose only key, "data", holds an order summary. The inner
 * object is delegated to MocarOrderSummary's parseSummary and serialize. A missing, null or
 * non-object "data" yields the summary's shared empty value.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MocarOrderdetailResponse(
        val data: MocarOrderSummary
) : Serializable {
  companion object : f<MocarOrderdetailResponse>() {

    /**
     * Wraps the summary's empty value, so data is never null, even in the empty response.
     */
    private val empty: MocarOrderdetailResponse = MocarOrderdetailResponse(MocarOrderSummary.getEmpty())

    override fun getEmpty(): MocarOrderdetailResponse = empty
    override fun parse(parser: JsonParser): MocarOrderdetailResponse = MocarOrderdetailResponse.parseResponse(parser)

    override fun serializeFields(o: MocarOrderdetailResponse, generator: JsonGenerator) {
      writeResponse(o, generator)
    }

    fun empty(): MocarOrderdetailResponse = empty

    fun parseResponse(jp: JsonParser): MocarOrderdetailResponse {
      if (jp.currentToken != JsonToken.START_OBJECT) {
        jp.skipChildren()
        return MocarOrderdetailResponse.empty
      }
      var data: MocarOrderSummary = MocarOrderSummary.getEmpty()
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        val fieldName = jp.currentName
        jp.nextToken()
        when (fieldName) {
          "data" -> data = MocarOrderSummary.parseSummary(jp)
          else -> {
            // unknown field
            e.a.a(fieldName, MocarOrderdetailResponse.Companion)
          }
        }
        // parseSummary ends on an end token or on a scalar, so this call only matters for object
        // or array values under unknown keys.
        jp.skipChildren()
      }
      return MocarOrderdetailResponse(data)
    }

    /**
     * Like the summary writer, this writes only the "data" field and relies on the caller to open
     * and close the enclosing object.
     */
    protected fun writeResponse(t: MocarOrderdetailResponse, jg: JsonGenerator) {
      jg.writeFieldName("data")
      MocarOrderSummary.serialize(t.data, jg, true)
    }
  }
}
