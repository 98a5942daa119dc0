/*
 * Converts an electric-scooter ride-state JSON object into an immutable, serializable record and
 * back, using Jackson's streaming parser and generator. The companion's parse walks one object key
 * by key, holding a local default per property so that a missing key keeps the same value as in
 * empty, and builds the record at END_OBJECT. serializeFields writes the ten properties as named
 * fields and hands the nested bike type to BikeType.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class EScooterRidingStateApi(

    /** 用户ID	*/
    val userId: String,
    /** 订单号	*/
    val orderId: String,
    /** 车号 */
    val bikeId: String,
    /** 车型 */
    val biketype: BikeType,
    /** 剩余里程 */
    val remainMileage: Double,
    /** 电量百分比 */
    val batteryPowerPercentage: Double,
    /** 骑行状态 */
    val rideState: Int,
    /** 骑行费用 */
    val tripFee: Double,
    /** 骑行开始时间 */
    val tripStartTime: Long,
    /** 当前时间 */
    val currentTime: Long


) : Serializable {
    companion object : f<EScooterRidingStateApi>() {
        override fun getEmpty() = empty
        /**
         * This is the shared fallback record, with blank ids, BikeType.CLASSIC and zero for every
         * number; parse returns it when the input is not an object.
         */
        @JvmField val empty: EScooterRidingStateApi =
            EScooterRidingStateApi("", "", "", BikeType.CLASSIC, 0.0, 0.0, 0, 0.0, 0L, 0L)

        override fun parse(jp: JsonParser): EScooterRidingStateApi {
            // The caller must already have moved the parser onto the value. On a scalar such as
            // null, skipChildren does nothing, and on START_ARRAY it skips to the matching
            // END_ARRAY, so the stream stays aligned after empty is returned.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var biketype = BikeType.CLASSIC
            var userId = ""
            var orderId = ""
            var bikeId = ""
            var rideState = 0
            var tripStartTime = 0L
            var currentTime = 0L
            var remainMileage = 0.0
            var batteryPowerPercentage = 0.0
            var tripFee = 0.0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // This moves from the FIELD_NAME token onto its value, so the getters below read
                // the value and not the key.
                jp.nextToken()
                when (fieldName) {
                    "bikeId" -> bikeId = jp.getValueAsString("")
                    "orderId" -> orderId = jp.getValueAsString("")
                    "tripFee" -> tripFee = jp.valueAsDouble
                    "userId" -> userId = jp.getValueAsString("")
                    "batteryPowerPercentage" -> batteryPowerPercentage = jp.valueAsDouble
                    "rideState" -> rideState = jp.valueAsInt
                    "currentTime" -> currentTime = jp.valueAsLong
                    "biketype" -> biketype = BikeType.parse(jp)
                    "remainMileage" -> remainMileage = jp.valueAsDouble
                    "tripStartTime" -> tripStartTime = jp.valueAsLong
                    // unknown field
                    else -> e.a(fieldName, this)
                }
                // If a value is an object or array that was left unread, such as an unknown key
                // holding a nested object, this skips to its matching end so that the next
                // nextToken lands on a key or END_OBJECT. For scalars it does nothing.
                jp.skipChildren()
            }
            return EScooterRidingStateApi(userId, orderId, bikeId, biketype, remainMileage, batteryPowerPercentage,
                rideState, tripFee, tripStartTime, currentTime)
        }

        override fun serializeFields(t: EScooterRidingStateApi, jg: JsonGenerator) {
            jg.writeStringField("userId", t.userId)
            jg.writeStringField("orderId", t.orderId)
            jg.writeStringField("bikeId", t.bikeId)
            jg.writeFieldName("biketype")
            BikeType.serialize(t.biketype, jg, true)
            jg.writeNumberField("remainMileage", t.remainMileage)
            jg.writeNumberField("batteryPowerPercentage", t.batteryPowerPercentage)
            jg.writeNumberField("rideState", t.rideState)
            jg.writeNumberField("tripFee", t.tripFee)
            jg.writeNumberField("tripStartTime", t.tripStartTime)
            jg.writeNumberField("currentTime", t.currentTime)
        }
    }
}
