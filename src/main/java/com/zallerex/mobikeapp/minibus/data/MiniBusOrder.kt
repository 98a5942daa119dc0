package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.IOException
import java.io.Serializable
import org.snailya.kotlinparsergenerator.JsonAdapter
import org.snailya.kotlinparsergenerator.UnknownFieldHandler

/**
 * Immutable order record; values come from JSON parsing or from the shared empty instance.
 */
data class MiniBusOrder(@JvmField val orderId: String,
                        @JvmField val tradeNo: String,
                        @JvmField val realAmount: Double) : Serializable {

  companion object : JsonAdapter() {
    /**
     * Shared fallback returned on every non-object input, so callers may see this same instance
     * many times.
     */
    private val empty = MiniBusOrder("", "", 0.0)

    override fun getEmpty() = getEmptyOrder()

    override fun parse(parser: JsonParser): Any? {
      return parseOrder(parser)
    }

    override fun serializeFields(o: Any, generator: JsonGenerator) {
      writeOrder(o as MiniBusOrder, generator)
    }

    fun getEmptyOrder(): MiniBusOrder {
      return empty
    }

    @Throws(IOException::class)
    fun parseOrder(parser: JsonParser): MiniBusOrder {
      // not an object: skip the value and fall back to the empty instance
      if (parser.l() != JsonToken.START_OBJECT) {
        parser.j()
        return getEmptyOrder()
      }

      // Defaults used when a key is absent, so a partial object still yields a complete order.
      var orderId = ""
      var tradeNo = ""
      var realAmount = 0.0

      while (parser.f() != JsonToken.END_OBJECT) {

        val fieldName = parser.s()
        parser.f()

        // Keys are matched exactly and case-sensitively; a repeated key keeps its last value.
        when (fieldName) {
          "realAmount" -> realAmount = parser.M()
          "tradeNo" -> tradeNo = parser.getValueAsString("")
          "orderId" -> orderId = parser.getValueAsString("")
          else -> UnknownFieldHandler.DEFAULT.handle(fieldName, MiniBusOrder.Companion)
        }
        parser.j()
      }

      return MiniBusOrder(orderId, tradeNo, realAmount)
    }

    @Throws(IOException::class)
    protected fun writeOrder(value: MiniBusOrder, generator: JsonGenerator) {
      // Field order here fixes the key order in the output; parsing accepts any order.
      generator.writeStringField("orderId", value.orderId)
      generator.writeStringField("tradeNo", value.tradeNo)
      generator.writeNumberField("realAmount", value.realAmount)
    }
  }
}
