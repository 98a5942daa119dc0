/*
 * Wraps one MiniBusOrderInfo as the payload of a response object whose JSON key is "data", and
 * converts it with Jackson's streaming API. parseResponse reads the object and hands the "data"
 * value to MiniBusOrderInfo.parseInfo. writeResponse writes that key and passes the payload to
 * MiniBusOrderInfo.serialize.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.IOException
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MiniBusOrderDetailResponse(
  @JvmField val orderDetail: MiniBusOrderInfo
  ): Serializable {

  companion object : f<MiniBusOrderDetailResponse>() {
    private val empty = MiniBusOrderDetailResponse(MiniBusOrderInfo.getEmptyInfo())

    override fun getEmpty() = getEmptyResponse()

    override fun parse(parser: JsonParser): MiniBusOrderDetailResponse {
      return parseResponse(parser)
    }

    override fun serializeFields(o: MiniBusOrderDetailResponse, generator: JsonGenerator) {
      writeResponse(o, generator)
    }

    fun getEmptyResponse(): MiniBusOrderDetailResponse {
      return empty
    }

    @Throws(IOException::class)
    fun parseResponse(parser: JsonParser): MiniBusOrderDetailResponse {
      // not an object: skip the value and fall back to the empty instance
      if (parser.currentToken != JsonToken.START_OBJECT) {
        parser.skipChildren()
        return getEmptyResponse()
      }

      // Stays the shared empty info when the response has no "data" key, so orderDetail is never
      // null.
      var orderDetail = MiniBusOrderInfo.getEmptyInfo()

      while (parser.nextToken() != JsonToken.END_OBJECT) {

        val fieldName = parser.currentName
        parser.nextToken()

        when (fieldName) {
         "data" -> orderDetail = MiniBusOrderInfo.parseInfo(parser)
          else -> e.a.a(fieldName, MiniBusOrderDetailResponse.Companion)
        }
        // Does nothing after parseInfo, which returns while on the nested END_OBJECT. For an
        // object or array under an unknown key, it skips the whole value, so the loop resumes at
        // the next key.
        parser.skipChildren()
      }

      return MiniBusOrderDetailResponse(orderDetail)
    }

    @Throws(IOException::class)
    protected fun writeResponse(value: MiniBusOrderDetailResponse, generator: JsonGenerator) {
      generator.writeFieldName("data")
      MiniBusOrderInfo.serialize(value.orderDetail, generator, true)
    }
  }
}
