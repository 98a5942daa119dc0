/*
 * Converts an order summary to and from JSON using Jackson's streaming parser and generator.
 * parseSummary reads one JSON object key by key into local defaults and builds the immutable value
 * once the object ends. The nested carInfo and destinationParking values are read and written by
 * their own companions. writeSummary emits the same keys in a fixed order. A single shared empty
 * instance is returned whenever the input is not an object, so callers always get a value and
 * never null.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MocarOrderSummary(
        val orderId: String,
        val userId: String,
        val payId: String,
        val carInfo: MocarCarInfo,
        val carId: String,
        val totalDistance: Int,
        val totalDuration: Int,
        val endTime: Long,
        val totalFee: Double,
        val payFee: Double,
        val deductionFee: Double,
        val chargingRuleId: Int,
        val insuranceFee: Double,
        val destinationParking: MocarParkingLocation,
        val status: Int,
        val shortJourney: Boolean,
        val isEvaluated: Int
) : Serializable {
  companion object : f<MocarOrderSummary>() {

    /**
     * Built once from blank strings, zeros, false and the nested types' empty values, then shared
     * by getEmpty, empty() and the non-object branch of parseSummary.
     */
    private val empty: MocarOrderSummary = MocarOrderSummary("", "", "", MocarCarInfo.getEmpty(), "", 0, 0, 0L, 0.0, 0.0, 0.0, 0, 0.0, MocarParkingLocation.getEmpty(), 0, false, 0)

    override fun getEmpty(): MocarOrderSummary = empty
    override fun parse(parser: JsonParser): MocarOrderSummary = MocarOrderSummary.parseSummary(parser)

    override fun serializeFields(o: MocarOrderSummary, generator: JsonGenerator) {
      writeSummary(o, generator)
    }

    fun empty(): MocarOrderSummary = empty

    fun parseSummary(jp: JsonParser): MocarOrderSummary {
      // The parser must already sit on the value's first token. For an array, skipChildren moves
      // to its END_ARRAY. A scalar or null is a single token and is left in place. Either way the
      // shared empty is returned.
      if (jp.currentToken != JsonToken.START_OBJECT) {
        jp.skipChildren()
        return MocarOrderSummary.empty
      }
      // Each local starts at the same default as empty, so any key absent from the JSON keeps it;
      // e.g. {"orderId":"a"} yields orderId "a" with every number 0 and shortJourney false.
      var carInfo: MocarCarInfo = MocarCarInfo.getEmpty()
      var destinationParking: MocarParkingLocation = MocarParkingLocation.getEmpty()
      var orderId: String = ""
      var userId: String = ""
      var payId: String = ""
      var carId: String = ""
      var totalDistance: Int = 0
      var totalDuration: Int = 0
      var endTime: Long = 0L
      var totalFee: Double = 0.0
      var payFee: Double = 0.0
      var deductionFee: Double = 0.0
      var chargingRuleId: Int = 0
      var insuranceFee: Double = 0.0
      var status: Int = 0
      var shortJourney: Boolean = false
      var isEvaluated: Int = 0
      // Each pass reads a FIELD_NAME and then steps onto its value. The loop ends on this object's
      // END_OBJECT, where the caller finds the parser.
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        val fieldName = jp.currentName
        jp.nextToken()
        // A repeated key overwrites the earlier value. The valueAs accessors coerce by Jackson's
        // rules: "status":"3" gives 3, and a non-numeric string gives 0. getValueAsString("")
        // gives "" for a null value.
        when (fieldName) {
          "totalDuration" -> totalDuration = jp.valueAsInt
          "endTime" -> endTime = jp.valueAsLong
          "insuranceFee" -> insuranceFee = jp.valueAsDouble
          "orderId" -> orderId = jp.getValueAsString("")
          "payFee" -> payFee = jp.valueAsDouble
          "status" -> status = jp.valueAsInt
          "totalFee" -> totalFee = jp.valueAsDouble
          "deductionFee" -> deductionFee = jp.valueAsDouble
          "userId" -> userId = jp.getValueAsString("")
          "shortJourney" -> shortJourney = jp.valueAsBoolean
          "carId" -> carId = jp.getValueAsString("")
          "payId" -> payId = jp.getValueAsString("")
          "chargingRuleId" -> chargingRuleId = jp.valueAsInt
          "totalDistance" -> totalDistance = jp.valueAsInt
          "carInfo" -> carInfo = MocarCarInfo.parse(jp)
          "isEvaluated" -> isEvaluated = jp.valueAsInt
          "destinationParking" -> destinationParking = MocarParkingLocation.parse(jp)
          else -> {
            // unknown field
            e.a.a(fieldName, MocarOrderSummary.Companion)
          }
        }
        // An object or array value left unread, such as one under an unknown key, is skipped up to
        // its matching end token. On a scalar or an end token this does nothing.
        jp.skipChildren()
      }
      // Arguments are positional and must follow the constructor's declaration order, not the
      // order of the when branches.
      return MocarOrderSummary(orderId, userId, payId, carInfo, carId, totalDistance, totalDuration, endTime, totalFee, payFee, deductionFee, chargingRuleId, insuranceFee, destinationParking, status, shortJourney, isEvaluated)
    }

    /**
     * Writes only the fields, without opening or closing an object, so it must run inside an
     * object the caller has started.
     */
    protected fun writeSummary(t: MocarOrderSummary, jg: JsonGenerator) {
      jg.writeStringField("orderId", t.orderId)
      jg.writeStringField("userId", t.userId)
      jg.writeStringField("payId", t.payId)
      // The nested value has to follow its field name directly, which is why the name is written
      // before serialize is called.
      jg.writeFieldName("carInfo")
      MocarCarInfo.serialize(t.carInfo, jg, true)
      jg.writeStringField("carId", t.carId)
      jg.writeNumberField("totalDistance", t.totalDistance)
      jg.writeNumberField("totalDuration", t.totalDuration)
      jg.writeNumberField("endTime", t.endTime)
      jg.writeNumberField("totalFee", t.totalFee)
      jg.writeNumberField("payFee", t.payFee)
      jg.writeNumberField("deductionFee", t.deductionFee)
      jg.writeNumberField("chargingRuleId", t.chargingRuleId)
      jg.writeNumberField("insuranceFee", t.insuranceFee)
      jg.writeFieldName("destinationParking")
      MocarParkingLocation.serialize(t.destinationParking, jg, true)
      jg.writeNumberField("status", t.status)
      jg.writeBooleanField("shortJourney", t.shortJourney)
      jg.writeNumberField("isEvaluated", t.isEvaluated)
    }
  }
}
