/*
 * Reads and writes a status reply of an integer code and a message. Keys absent from the input
 * keep 0 and "", matching empty, so an object with neither key parses equal to a non-object value.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class ParkingCodeDamagedReportResponse(val code: Int,val message:String) : Serializable {
  companion object : f<ParkingCodeDamagedReportResponse>() {
    override fun getEmpty() = empty
    @JvmField val empty: ParkingCodeDamagedReportResponse =
        ParkingCodeDamagedReportResponse(0 ,"")

    override fun parse(jp: JsonParser) = if ((jp.currentToken) != JsonToken.START_OBJECT) {
      jp.skipChildren()
      empty
    } else {
      // jp.valueAsInt yields 0 when the token cannot be read as a number, for example null or a
      // string like "ok"; a numeric string such as "12" becomes 12.
      var codeA: Int = 0
     var messageA :String  =""

      while (jp.nextToken() != JsonToken.END_OBJECT) {
        val fieldName = jp.currentName
        jp.nextToken()
        when (fieldName) {
          "code" -> codeA = jp.valueAsInt
          "message"->messageA = jp.getValueAsString("")
          else -> e.a(fieldName, this)
        }
        jp.skipChildren()
      }
      ParkingCodeDamagedReportResponse(
          code = codeA ,
          message = messageA
          )
    }

    /**
     * Both fields are always written, so a serialized empty reads back equal to empty.
     */
    protected override fun serializeFields(t: ParkingCodeDamagedReportResponse, jg: JsonGenerator) {
      jg.writeNumberField("code", t.code)
      jg.writeStringField("message", t.message)
    }
  }
}
