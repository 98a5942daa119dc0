/*
 * Represents one trip order and converts it to and from JSON with Jackson's streaming API. The
 * companion reads an object token by token into local variables that start at empty defaults, then
 * builds the immutable order at the closing brace. Nested car and parking objects go to the
 * parsers and serializers of MocarCarInfo and MocarParking. Writing emits the twenty fields in a
 * fixed order, and a single shared empty order is returned when the input is not a JSON object.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

/**
 * All properties are vals, so an order is never changed after parsing. Data class equality
 * compares all twenty fields, including the nested car and parking objects.
 */
public data class MocarOrder(
    val orderId: String,                    // 订单编号
    val userId: String,                     // 用户编号
    val payId: String,
    val carInfo: MocarCarInfo,
    val carId: String,                      // 车辆编号
    val startTripDistance: Int,             // 本次行程开始时的里程
    val startTime: Long,                    // 本次行程开始时间
    val totalDistance: Int,                 // 累计里程
    val totalDuration: Int,                 // 累计时间
    val endTime: Long,                      // 本次行程结束时间
    val sourceParkingId: Int,               // 出发地停车区域编号
    val destinationParkingId: Int,          // 目的地停车区域编号
    val totalFee: Double,
    val deductionFee: Double,
    val payFee: Double,
    val chargingRuleId: Int,
    val status: Int,
    val ts: Long,
    val sourceParking: MocarParking,
    val destinationParking: MocarParking
): Serializable {

    public companion object : f<MocarOrder>() {
        /**
         * Built once when the companion initializes, which calls MocarCarInfo.getEmpty and
         * MocarParking.getEmpty at that point. getEmpty and defaultOrder hand out this same
         * instance rather than a fresh copy.
         */
        private val empty: MocarOrder = MocarOrder(
            orderId = "", userId = "", payId = "", carInfo = MocarCarInfo.getEmpty(),
            carId = "", startTripDistance = 0, startTime = 0, totalDistance = 0,
            totalDuration = 0, endTime = 0, sourceParkingId = 0, destinationParkingId = 0,
            totalFee = 0.0, deductionFee = 0.0, payFee = 0.0, chargingRuleId = 0,
            status = 0, ts = 0, sourceParking = MocarParking.getEmpty(), destinationParking = MocarParking.getEmpty()
        )

        /**
         * The parser must already sit on the order's own token, not on the field name before it,
         * because parseOrder checks currentToken before reading anything.
         */
        override fun parse(parser: JsonParser): MocarOrder {
            return parseOrder(parser)
        }

        override fun getEmpty(): MocarOrder {
            return defaultOrder()
        }

        public fun defaultOrder() : MocarOrder {
            return MocarOrder.Companion.empty
        }

        public fun parseOrder(jp: JsonParser): MocarOrder {
            // A value such as "order": null has currentToken VALUE_NULL. skipChildren does nothing
            // there, and the empty order is returned. For an array, skipChildren moves past the
            // whole array so the caller's next read starts after it.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return defaultOrder()
            } else {
                // Each local starts at the same value as the empty order, so a key missing from
                // the input keeps "", 0, 0.0 or an empty nested object.
                var orderId: String = ""
                var userId: String = ""
                var payId: String = ""
                var carInfo: MocarCarInfo = MocarCarInfo.getEmpty()
                var carId: String = ""
                var startTripDistance: Int = 0
                var startTime: Long = 0
                var totalDistance: Int = 0
                var totalDuration: Int = 0
                var endTime: Long = 0
                var sourceParkingId: Int = 0
                var destinationParkingId: Int = 0
                var totalFee: Double = 0.0
                var deductionFee: Double = 0.0
                var payFee: Double = 0.0
                var chargingRuleId: Int = 0
                var status: Int = 0
                var ts: Long = 0
                var sourceParking: MocarParking = MocarParking.getEmpty()
                var destinationParking: MocarParking = MocarParking.getEmpty()
                // Each pass handles one key. The loop's nextToken lands on FIELD_NAME, currentName
                // reads the key, and the second nextToken moves onto its value.
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fn = jp.currentName
                    jp.nextToken()
                    // getValueAsString("") yields "" for null or non-scalar values. The
                    // valueAsInt, valueAsLong and valueAsDouble getters yield 0 for values they
                    // cannot convert, and they parse numeric text. For example, "status": "3"
                    // gives 3 and "status": null gives 0. Keys not listed fall to the else branch.
                    when (fn) {
                        "orderId" -> orderId = jp.getValueAsString("")
                        "userId" -> userId = jp.getValueAsString("")
                        "payId" -> payId = jp.getValueAsString("")
                        "carInfo" -> carInfo = MocarCarInfo.parseCarInfo(jp)
                        "carId" -> carId = jp.getValueAsString("")
                        "startTripDistance" -> startTripDistance = jp.valueAsInt
                        "startTime" -> startTime = jp.valueAsLong
                        "totalDistance" -> totalDistance = jp.valueAsInt
                        "totalDuration" -> totalDuration = jp.valueAsInt
                        "endTime" -> endTime = jp.valueAsLong
                        "sourceParkingId" -> sourceParkingId = jp.valueAsInt
                        "destinationParkingId" -> destinationParkingId = jp.valueAsInt
                        "totalFee" -> totalFee = jp.valueAsDouble
                        "deductionFee" -> deductionFee = jp.valueAsDouble
                        "payFee" -> payFee = jp.valueAsDouble
                        "chargingRuleId" -> chargingRuleId = jp.valueAsInt
                        "status" -> status = jp.valueAsInt
                        "ts" -> ts = jp.valueAsLong
                        "sourceParking" -> sourceParking = MocarParking.parse(jp)
                        "destinationParking" -> destinationParking = MocarParking.parse(jp)
                        else -> e.a.a(fn, Companion)
                    }
                    // For a value that is an object or array, such as "extra": {"a": 1}, this
                    // skips to its matching end token. Without it, the inner keys would be read as
                    // keys of this order. For scalars, and when the parser already sits on an end
                    // token, it does nothing.
                    jp.skipChildren()
                }
                // Reached when the loop reads END_OBJECT. The parser is left on that token, so a
                // caller's next nextToken moves past this order.
                return MocarOrder(
                    orderId = orderId,
                    userId = userId,
                    payId = payId,
                    carInfo = carInfo,
                    carId = carId,
                    startTripDistance = startTripDistance,
                    startTime = startTime,
                    totalDistance = totalDistance,
                    totalDuration = totalDuration,
                    endTime = endTime,
                    sourceParkingId = sourceParkingId,
                    destinationParkingId = destinationParkingId,
                    totalFee = totalFee,
                    deductionFee = deductionFee,
                    payFee = payFee,
                    chargingRuleId = chargingRuleId,
                    status = status,
                    ts = ts,
                    sourceParking = sourceParking,
                    destinationParking = destinationParking
                )
            }
        }

        /**
         * Only field entries are written here; writeOrder emits no start or end object token.
         */
        override fun serializeFields(o: MocarOrder, generator: JsonGenerator) {
            writeOrder(o, generator)
        }

        protected fun writeOrder(t: MocarOrder, jg: JsonGenerator) {
            jg.writeStringField("orderId", t.orderId)
            jg.writeStringField("userId", t.userId)
            jg.writeStringField("payId", t.payId)
            // The field name must come first so that the nested object serialized next becomes its
            // value.
            jg.writeFieldName("carInfo")
            MocarCarInfo.serialize(t.carInfo, jg, true)
            jg.writeStringField("carId", t.carId)
            jg.writeNumberField("startTripDistance", t.startTripDistance)
            jg.writeNumberField("startTime", t.startTime)
            jg.writeNumberField("totalDistance", t.totalDistance)
            jg.writeNumberField("totalDuration", t.totalDuration)
            jg.writeNumberField("endTime", t.endTime)
            jg.writeNumberField("sourceParkingId", t.sourceParkingId)
            jg.writeNumberField("destinationParkingId", t.destinationParkingId)
            // The three fees are written as JSON numbers, keeping the Double value rather than
            // rounding it to cents.
            jg.writeNumberField("totalFee", t.totalFee)
            jg.writeNumberField("deductionFee", t.deductionFee)
            jg.writeNumberField("payFee", t.payFee)
            jg.writeNumberField("chargingRuleId", t.chargingRuleId)
            jg.writeNumberField("status", t.status)
            jg.writeNumberField("ts", t.ts)
            // The two parking objects are written last, in source-then-destination order, each
            // preceded by its field name.
            jg.writeFieldName("sourceParking")
            MocarParking.serialize(t.sourceParking, jg, true)
            jg.writeFieldName("destinationParking")
            MocarParking.serialize(t.destinationParking, jg, true)
        }
    }
}
