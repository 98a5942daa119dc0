package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.ObjectParser
import org.snailya.kotlinparsergenerator.UnknownFieldHandler

data class ParkingCodeDamagedReportResponse(val code: Int,val message:String) : Serializable {
  companion object : ObjectParser<ParkingCodeDamagedReportResponse>() {
    override val empty: ParkingCodeDamagedReportResponse =
        ParkingCodeDamagedReportResponse(0 ,"")

    /**
     * Non-object input yields code 0 and message "", the same as empty.
     */
    override fun parse(jp: JsonParser) = if ((jp.l()) != JsonToken.START_OBJECT) {
      jp.j()
      empty
    } else {
      var codeA: Int = 0
     var messageA :String  =""

      while (jp.f() != JsonToken.END_OBJECT) {
        val fieldName = jp.s()
        jp.f()
        when (fieldName) {
          "code" -> codeA = jp.K()
          "message"->messageA = jp.getValueAsString("")
          else -> UnknownFieldHandler.INSTANCE.onUnknownField(fieldName, this)
        }
        jp.j()
      }
      ParkingCodeDamagedReportResponse(
          code = codeA ,
          message = messageA
          )
    }

    protected override fun serializeFields(t: ParkingCodeDamagedReportResponse, jg: JsonGenerator) {
      // Both fields are always written, so a parse of the output gives back the same values.
      jg.writeNumberField("code", t.code)
      jg.writeStringField("message", t.message)
    }
  }
}
