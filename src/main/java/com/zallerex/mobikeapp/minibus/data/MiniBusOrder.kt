/*
 * Converts a MiniBusOrder, made of an order id, a trade number and a real amount, to and from JSON
 * with Jackson's streaming API. The companion's getEmpty, parse and serializeFields overrides only
 * forward to getEmptyOrder, parseOrder and writeOrder. parseOrder reads one object key by key, and
 * writeOrder emits the three fields in a fixed order.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.IOException
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MiniBusOrder(@JvmField val orderId: String,
                        @JvmField val tradeNo: String,
                        @JvmField val realAmount: Double) : Serializable {

  companion object : f<MiniBusOrder>() {
    private val empty = MiniBusOrder("", "", 0.0)

    override fun getEmpty() = getEmptyOrder()

    override fun parse(parser: JsonParser): MiniBusOrder {
      return parseOrder(parser)
    }

    override fun serializeFields(o: MiniBusOrder, generator: JsonGenerator) {
      writeOrder(o, generator)
    }

    fun getEmptyOrder(): MiniBusOrder {
      return empty
    }

    @Throws(IOException::class)
    fun parseOrder(parser: JsonParser): MiniBusOrder {
      // not an object: skip the value and fall back to the empty instance
      if (parser.currentToken != JsonToken.START_OBJECT) {
        parser.skipChildren()
        return getEmptyOrder()
      }

      var orderId = ""
      var tradeNo = ""
      var realAmount = 0.0

      // Each pass starts on a FIELD_NAME token, and the loop stops on the object's own END_OBJECT.
      // A key that appears twice keeps its last value.
      while (parser.nextToken() != JsonToken.END_OBJECT) {

        val fieldName = parser.currentName
        parser.nextToken()

        // A missing key keeps its default, so {"orderId":"A1"} gives MiniBusOrder("A1", "", 0.0).
        // getValueAsString("") yields "" for a null or non-scalar value, and valueAsDouble yields
        // 0.0 for a value it cannot convert.
        when (fieldName) {
          "realAmount" -> realAmount = parser.valueAsDouble
          "tradeNo" -> tradeNo = parser.getValueAsString("")
          "orderId" -> orderId = parser.getValueAsString("")
          else -> e.a.a(fieldName, MiniBusOrder.Companion)
        }
        parser.skipChildren()
      }

      return MiniBusOrder(orderId, tradeNo, realAmount)
    }

    @Throws(IOException::class)
    protected fun writeOrder(value: MiniBusOrder, generator: JsonGenerator) {
      // Only name/value pairs are written and no object is opened here, so the generator must
      // already be inside an object.
      generator.writeStringField("orderId", value.orderId)
      generator.writeStringField("tradeNo", value.tradeNo)
      generator.writeNumberField("realAmount", value.realAmount)
    }
  }
}
