/*
 * Holds a set of ride fields, such as status, bikeId, ridingTime, cost and orderId, and converts
 * them to and from Jackson streaming tokens. parse starts every field at the same default that
 * empty uses and overwrites only the fields present, so a partial object still builds a full
 * value. serializeFields writes each constructor field under the name that parse reads. A location
 * set through setLocation is kept outside the constructor and takes no part in the JSON.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.IOException
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class BikeRideStateData(
        @JvmField val status: Int,
        @JvmField val bikeFeature: BikeType,
        @JvmField val bikeId: String,
        @JvmField val bikeType: BikeType,
        @JvmField val ridingTime: Long,
        @JvmField val cost: String,
        @JvmField val orderId: String,
        @JvmField val type: String,
        @JvmField val vipType: Int,
        @JvmField val content: String,
        @JvmField val chargeRuleDes: String,
        @JvmField val redpackRidingtime: Long,
        @JvmField val redBikeFreetime: Long,
        @JvmField val redMoney: Int,
        @JvmField val insured: Boolean,
        @JvmField val insuredDesc: String
) : Serializable {

    companion object: f<BikeRideStateData>() {

        /**
         * Returned for non-object input. Its values match parse's starting defaults field by
         * field, so {} parses to a value equal to this one.
         */
        @JvmField val empty = BikeRideStateData(0, BikeType.CLASSIC, "", BikeType.CLASSIC,
                0L, "", "", "", 0,
                "", "", 0L, 0L, 0,
                false, "")

        override fun getEmpty(): BikeRideStateData {
            return empty
        }

        /**
         * Writes fields in constructor order. The two BikeType fields and the two time fields go
         * through the same helpers that parse uses, so the output round-trips.
         */
        @Throws(IOException::class)
        override fun serializeFields(t: BikeRideStateData, jg: JsonGenerator) {
            jg.writeNumberField("status", t.status)
            jg.writeFieldName("bikeFeature")
            BikeType.serialize(t.bikeFeature, jg, true)
            jg.writeStringField("bikeId", t.bikeId)
            jg.writeFieldName("bikeType")
            BikeType.serialize(t.bikeType, jg, true)
            jg.writeNumberField("ridingTime", t.ridingTime)
            jg.writeStringField("cost", t.cost)
            jg.writeStringField("orderId", t.orderId)
            jg.writeStringField("type", t.type)
            jg.writeNumberField("vipType", t.vipType)
            jg.writeStringField("content", t.content)
            jg.writeStringField("chargeRuleDes", t.chargeRuleDes)
            jg.writeFieldName("redpackRidingtime")
            minutesToSeconds.serialize(t.redpackRidingtime, jg, true)
            jg.writeFieldName("redBikeFreetime")
            minutesToSeconds.serialize(t.redBikeFreetime, jg, true)
            jg.writeNumberField("redMoney", t.redMoney)
            jg.writeBooleanField("insured", t.insured)
            jg.writeStringField("insuredDesc", t.insuredDesc)
        }

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): BikeRideStateData {

            // Null, scalar or array input returns empty. skipChildren consumes an array so the
            // next read starts after it.
            if (JsonToken.START_OBJECT != jp.currentToken) {
                jp.skipChildren()
                return empty
            }

            var status = 0
            var bikeFeature = BikeType.CLASSIC
            var bikeId = ""
            var bikeType = BikeType.CLASSIC
            var ridingTime = 0L
            var cost = ""
            var orderId = ""
            var type = ""
            var vipType = 0
            var content = ""
            var chargeRuleDes = ""
            var redpackRidingtime = 0L
            var redBikeFreetime = 0L
            var redMoney = 0
            var insured = false
            var insuredDesc = ""
            // Each pass reads a field name, advances to its value, then dispatches on the name.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                when (fieldName) {
                    "status" -> status = jp.valueAsInt
                    "bikeFeature" -> bikeFeature = BikeType.parse(jp)
                    "bikeId" -> bikeId = jp.getValueAsString("")
                    "bikeType" -> bikeType = BikeType.parse(jp)
                    "ridingTime" -> ridingTime = jp.valueAsLong
                    "cost" -> cost = jp.getValueAsString("")
                    "orderId" -> orderId = jp.getValueAsString("")
                    "type" -> type = jp.getValueAsString("")
                    "vipType" -> vipType = jp.valueAsInt
                    "content" -> content = jp.getValueAsString("")
                    "chargeRuleDes" -> chargeRuleDes = jp.getValueAsString("")
                    "redpackRidingtime" -> redpackRidingtime = minutesToSeconds.parse(jp)
                    "redBikeFreetime" -> redBikeFreetime = minutesToSeconds.parse(jp)
                    "redMoney" -> redMoney = jp.valueAsInt
                    "insured" -> insured = jp.valueAsBoolean
                    "insuredDesc" -> insuredDesc = jp.getValueAsString("")
                    else -> e.a.a(fieldName, this)
                }

                // Skips the value's subtree when it was an unread object or array. After scalars
                // and nested parses it does nothing.
                jp.skipChildren()
            }

            return BikeRideStateData(
                    status = status,
                    bikeFeature = bikeFeature,
                    bikeId = bikeId,
                    bikeType = bikeType,
                    ridingTime = ridingTime,
                    cost = cost,
                    orderId = orderId,
                    type = type,
                    vipType = vipType,
                    content = content,
                    chargeRuleDes = chargeRuleDes,
                    redpackRidingtime = redpackRidingtime,
                    redBikeFreetime = redBikeFreetime,
                    redMoney = redMoney,
                    insured = insured,
                    insuredDesc = insuredDesc
            )
        }

    }

    /**
     * These are declared in the body, not the constructor, so they are left out of equals,
     * hashCode, toString and copy (a copy starts at 0.0). serializeFields never writes them.
     */
    var latitude: Double = 0.0
        private set
    var longitude: Double = 0.0
        private set

    /**
     * This is the only way to change the location, since both setters are private. Both
     * coordinates are always set together.
     */
    fun setLocation(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
    }


}
