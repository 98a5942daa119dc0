/*
 * Holds a ride status read from one JSON object and converts it to and from Jackson tokens by
 * hand. The companion's parse walks the object field by field into local variables that start with
 * the same values as empty, then builds the data class once at the end. serializeFields writes
 * each property back as a named field. Both directions use the JSON key object for spock and route
 * cost and redBikeFreetime through the doubleMoneyToIntMoney and minutesToSeconds adapters instead
 * of reading or writing them directly.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.d
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * Only second, treasurePrize and spock may be null; every other property falls back to zero, an
 * empty string or BikeType.CLASSIC when the JSON omits it.
 */
data class EBikeRidingStateApi(
    val ride: Int,
    val biketype: BikeType,
    val bikeid: String,
    val duration: Long,
    val cost: Int,
    val costText: String,
    val packageInfo: String,
    val latitude: Double,
    val longitude: Double,
    val redBikeFreetime: Long,
    val redMoney: Int,
    val second: Long?,
    val orderid: String,
    val treasurePrize: UnlockTreasurePrizeInfo?,
    val spock: Spock?
) : Serializable {

    companion object : f<EBikeRidingStateApi>() {
        override fun getEmpty() = empty

        /**
         * Its values match the starting values of parse's locals, so parsing {} yields an instance
         * equal to this one.
         */
        @JvmField val empty = EBikeRidingStateApi(
            ride = 0,
            biketype = BikeType.CLASSIC,
            bikeid = "",
            duration = 0L,
            cost = 0,
            costText = "",
            packageInfo = "",
            latitude = 0.0,
            longitude = 0.0,
            redBikeFreetime = 0L,
            redMoney = 0,
            second = null,
            orderid = "",
            treasurePrize = null,
            spock = null
        )

        override fun parse(jp: JsonParser): EBikeRidingStateApi {
            // The parser must sit on the value's first token. For anything but START_OBJECT, such
            // as null or an array, skipChildren moves past the value and empty is returned rather
            // than failing.
            if (jp.currentToken !== JsonToken.START_OBJECT) { jp.skipChildren(); return empty }
            var ride: Int = 0
            var biketype: BikeType = BikeType.CLASSIC
            var bikeid: String = ""
            var duration: Long = 0L
            var cost: Int = 0
            var costText: String = ""
            var packageInfo: String = ""
            var latitude: Double = 0.0
            var longitude: Double = 0.0
            var redBikeFreetime: Long = 0L
            var redMoney: Int = 0
            var second: Long? = null
            var orderid: String = ""
            var treasurePrize: UnlockTreasurePrizeInfo? = null
            var spock: Spock? = null
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                // A key seen twice keeps its last value, and a missing key keeps the default
                // above.
                when (val fieldName = jp.currentName) {
                    "ride" -> {jp.nextToken()
                        // Jackson's valueAsInt gives 0 instead of throwing for null or
                        // unconvertible values, so bad input silently becomes 0.
                        ride = jp.valueAsInt}
                    "biketype" -> {jp.nextToken()
                        biketype = BikeType.parse(jp)}
                    "bikeid" -> {jp.nextToken()
                        bikeid = jp.getValueAsString("")}
                    "duration" -> {jp.nextToken()
                        duration = jp.valueAsLong}
                    "cost" -> {jp.nextToken()
                        cost = doubleMoneyToIntMoney.parse(jp)}
                    "costText" -> {jp.nextToken()
                        costText = jp.getValueAsString("")}
                    "packageInfo" -> {jp.nextToken()
                        packageInfo = jp.getValueAsString("")}
                    "latitude" -> {jp.nextToken()
                        latitude = jp.valueAsDouble}
                    "longitude" -> {jp.nextToken()
                        longitude = jp.valueAsDouble}
                    "redBikeFreetime" -> {jp.nextToken()
                        redBikeFreetime = minutesToSeconds.parse(jp)}
                    "redMoney" -> {jp.nextToken()
                        redMoney = jp.valueAsInt}
                    "second" -> {jp.nextToken()
                        second = d.f().nullAdapter().parse(jp)}
                    "orderid" -> {jp.nextToken()
                        orderid = jp.getValueAsString("")}
                    "treasurePrize" -> {jp.nextToken()
                        treasurePrize = UnlockTreasurePrizeInfo.nullAdapter().parse(jp)}
                    "object" -> {jp.nextToken()
                        spock = Spock.nullAdapter().parse(jp)}
                    else -> {jp.nextToken()
                        // An unknown key still advances to its value before the key and this
                        // companion go to e.a.
                        e.a(fieldName, this)}
                }
                // On a scalar this does nothing; on an object or array left at its start token it
                // jumps to the matching end, so the next nextToken lands on a field name.
                jp.skipChildren()
            }
            return EBikeRidingStateApi(ride, biketype, bikeid, duration, cost, costText, packageInfo, latitude, longitude, redBikeFreetime, redMoney, second, orderid, treasurePrize, spock)
        }

        /**
         * Writes only fields, not braces, so the caller must open and close the object around this
         * call. Non-null properties are written even when zero or empty. The three nullable ones
         * are left out when null, and parse reads a missing key back as null.
         */
        override fun serializeFields(t: EBikeRidingStateApi, jg: JsonGenerator) {
                jg.writeNumberField("ride", t.ride)
                jg.writeFieldName("biketype")
                BikeType.serialize(t.biketype, jg, true)
                jg.writeStringField("bikeid", t.bikeid)
                jg.writeNumberField("duration", t.duration)
                jg.writeFieldName("cost")
                doubleMoneyToIntMoney.serialize(t.cost, jg, true)
                jg.writeStringField("costText", t.costText)
                jg.writeStringField("packageInfo", t.packageInfo)
                jg.writeNumberField("latitude", t.latitude)
                jg.writeNumberField("longitude", t.longitude)
                jg.writeFieldName("redBikeFreetime")
                minutesToSeconds.serialize(t.redBikeFreetime, jg, true)
                jg.writeNumberField("redMoney", t.redMoney)
                if (t.second != null) {
                    jg.writeFieldName("second")
                    d.f().serialize(t.second, jg, true)
                }
                jg.writeStringField("orderid", t.orderid)
                if (t.treasurePrize != null) {
                    jg.writeFieldName("treasurePrize")
                    UnlockTreasurePrizeInfo.serialize(t.treasurePrize, jg, true)
                }
                if (t.spock != null) {
                    jg.writeFieldName("object")
                    Spock.serialize(t.spock, jg, true)
                }
            }
    }
}
