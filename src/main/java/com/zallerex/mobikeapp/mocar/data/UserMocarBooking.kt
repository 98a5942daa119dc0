/*
 * Models one car booking as an immutable record and converts it to and from JSON with Jackson's
 * streaming parser and generator. The companion object reads a single JSON object token by token
 * into local defaults, then builds the record in one constructor call. Serialization writes the
 * same keys back and hands the nested parking and car-info objects to their own companions. A
 * shared empty instance is returned whenever the input is not an object, and the key "carInfoVO"
 * maps to the carInfo property in both directions.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.IOException
import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * Java serialization of this class also needs MocarParking and MocarCarInfo to be serializable,
 * because both are held as fields.
 */
data class UserMocarBooking(@JvmField val id: String, @JvmField val userId: String,
                            @JvmField val lng: Double, @JvmField val lat: Double,
                            @JvmField val carId: String, @JvmField val createTime: Long,
                            @JvmField val currentTime: Long, @JvmField val endTime: Long,
                            @JvmField val sourceParkingId: Int,
                            @JvmField val destinationParkingId: Int,
                            @JvmField val deductionFee: Double,
                            @JvmField val chargingRuleId: Int,
                            @JvmField val status: Int,
                            @JvmField val sourceParking: MocarParking,
                            @JvmField val destinationParking: MocarParking,
                            @JvmField val carInfo: MocarCarInfo) : Serializable {

    companion object : f<UserMocarBooking>() {
        override fun getEmpty(): UserMocarBooking = empty
        /**
         * Built from zeros, empty strings and the nested empty instances, so getEmpty and a
         * rejected parse return this one shared object.
         */
        @JvmField val empty: UserMocarBooking = UserMocarBooking("", "", 0.0, 0.0, "", 0, 0, 0,
                0, 0, 0.0, 0, 0, MocarParking.empty,
                MocarParking.empty, MocarCarInfo.empty)

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): UserMocarBooking {
            // The parser must already be on the object's START_OBJECT token; otherwise any array
            // or object value here is skipped whole and the empty booking is returned.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            // These defaults survive for any absent key: the input {"id":"x"} yields id "x" and
            // every other field zero, empty or the nested empty instance.
            var id = ""
            var userId = ""
            var lng = 0.0
            var lat = 0.0
            var carId = ""
            var createTime = 0L
            var currentTime = 0L
            var endTime = 0L
            var sourceParkingId = 0
            var destinationParkingId = 0
            var deductionFee = 0.0
            var chargingRuleId = 0
            var status = 0
            var sourceParking = MocarParking.empty
            var destinationParking = MocarParking.empty
            var carInfo = MocarCarInfo.empty

            // Each pass starts on a field name, and the loop stops at this object's own
            // END_OBJECT.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves onto the value so the getters and the nested parse calls read the value
                // instead of the name.
                jp.nextToken()
                // A repeated key overwrites the earlier value, and a value that Jackson cannot
                // convert to a number gives 0.
                when (fieldName) {
                    "id" -> id = jp.getValueAsString("")
                    "userId" -> userId = jp.getValueAsString("")
                    "lng" -> lng = jp.valueAsDouble
                    "lat" -> lat = jp.valueAsDouble
                    "carId" -> carId = jp.getValueAsString("")
                    "createTime" -> createTime = jp.valueAsLong
                    "currentTime" -> currentTime = jp.valueAsLong
                    "endTime" -> endTime = jp.valueAsLong
                    "sourceParkingId" -> sourceParkingId = jp.valueAsInt
                    "destinationParkingId" -> destinationParkingId = jp.valueAsInt
                    "deductionFee" -> deductionFee = jp.valueAsDouble
                    "chargingRuleId" -> chargingRuleId = jp.valueAsInt
                    "status" -> status = jp.valueAsInt
                    "sourceParking" -> sourceParking = MocarParking.parse(jp)
                    "destinationParking" -> destinationParking = MocarParking.parse(jp)
                    "carInfoVO" -> carInfo = MocarCarInfo.parse(jp)
                    // Fields this model does not know are handed to the parser generator
                    else -> e.a.a(fieldName, UserMocarBooking)
                }
                // Skips an unhandled object or array value so the next token is a field name;
                // nested parse calls end on their END_OBJECT, where this does nothing.
                jp.skipChildren()
            }

            // Argument order must match the constructor's parameter order, because most
            // neighbouring parameters share a type and a swap would still compile.
            return UserMocarBooking(id, userId, lng, lat, carId, createTime, currentTime,
                    endTime, sourceParkingId, destinationParkingId, deductionFee,
                    chargingRuleId, status, sourceParking, destinationParking, carInfo)
        }

        /**
         * Writes only the fields, so the caller must open and close the enclosing JSON object.
         */
        @Throws(IOException::class)
        override fun serializeFields(t: UserMocarBooking, jg: JsonGenerator) {
            jg.writeStringField("id", t.id)
            jg.writeStringField("userId", t.userId)
            jg.writeNumberField("lng", t.lng)
            jg.writeNumberField("lat", t.lat)
            jg.writeStringField("carId", t.carId)
            jg.writeNumberField("createTime", t.createTime)
            jg.writeNumberField("currentTime", t.currentTime)
            jg.writeNumberField("endTime", t.endTime)
            jg.writeNumberField("sourceParkingId", t.sourceParkingId)
            jg.writeNumberField("destinationParkingId", t.destinationParkingId)
            jg.writeNumberField("deductionFee", t.deductionFee)
            jg.writeNumberField("chargingRuleId", t.chargingRuleId)
            jg.writeNumberField("status", t.status)
            // The field name has to be written before the nested value, or the generator rejects
            // the value inside an object.
            jg.writeFieldName("sourceParking")
            MocarParking.serialize(t.sourceParking, jg, true)
            jg.writeFieldName("destinationParking")
            MocarParking.serialize(t.destinationParking, jg, true)
            // Uses the same "carInfoVO" key that parse reads, so written output parses back into
            // carInfo.
            jg.writeFieldName("carInfoVO")
            MocarCarInfo.serialize(t.carInfo, jg, true)
        }
    }
}
