package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.d
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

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

    /**
     * The companion is both the parser and the serializer for this type, and `empty` is what parse
     * returns for a non-object value.
     */
    companion object : f<EBikeRidingStateApi>() {

        override val empty = EBikeRidingStateApi(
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
            // A value that is not an object is skipped whole, so a null or scalar gives `empty`
            // and leaves the stream after that value.
            if (jp.l() !== JsonToken.START_OBJECT) { jp.j(); return empty }
            // Each local starts at the same default as `empty`, so a field missing from the JSON
            // keeps the `empty` value.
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
            // The loop reads field names until the object closes. Unknown fields go to the handler
            // in the else branch.
            while (jp.f() !== JsonToken.END_OBJECT) {
                when (val fieldName = jp.s()) {
                    "ride" -> {jp.f()
                        ride = jp.K()}
                    "biketype" -> {jp.f()
                        biketype = BikeType.parse(jp)}
                    "bikeid" -> {jp.f()
                        bikeid = jp.getValueAsString("")}
                    "duration" -> {jp.f()
                        duration = jp.L()}
                    "cost" -> {jp.f()
                        // Money is read through doubleMoneyToIntMoney, not as a plain int, and is
                        // written back through the same adapter.
                        cost = doubleMoneyToIntMoney.parse(jp)}
                    "costText" -> {jp.f()
                        costText = jp.getValueAsString("")}
                    "packageInfo" -> {jp.f()
                        packageInfo = jp.getValueAsString("")}
                    "latitude" -> {jp.f()
                        latitude = jp.M()}
                    "longitude" -> {jp.f()
                        longitude = jp.M()}
                    "redBikeFreetime" -> {jp.f()
                        // redBikeFreetime goes through minutesToSeconds, so the stored value and
                        // the JSON field may use different units.
                        redBikeFreetime = minutesToSeconds.parse(jp)}
                    "redMoney" -> {jp.f()
                        redMoney = jp.K()}
                    "second" -> {jp.f()
                        // second is the one nullable scalar. Its adapter accepts a JSON null, and
                        // an absent field leaves it null.
                        second = d.f().nullAdapter().parse(jp)}
                    "orderid" -> {jp.f()
                        orderid = jp.getValueAsString("")}
                    "treasurePrize" -> {jp.f()
                        treasurePrize = UnlockTreasurePrizeInfo.nullAdapter().parse(jp)}
                    "object" -> {jp.f()
                        spock = Spock.nullAdapter().parse(jp)}
                    else -> {jp.f()
                        e.a_4.a(fieldName, this)}
                }
                // After each field the parser skips the rest of its value, so nested values that
                // were only partly read do not shift the loop.
                jp.j()
            }
            return EBikeRidingStateApi(ride, biketype, bikeid, duration, cost, costText, packageInfo, latitude, longitude, redBikeFreetime, redMoney, second, orderid, treasurePrize, spock)
        }

        override fun serializeFields(t: EBikeRidingStateApi, jg: JsonGenerator) {
                jg.a("ride", t.ride)
                jg.a("biketype")
                BikeType.serialize(t.biketype, jg, true)
                jg.a("bikeid", t.bikeid)
                jg.a("duration", t.duration)
                jg.a("cost")
                doubleMoneyToIntMoney.serialize(t.cost, jg, true)
                jg.a("costText", t.costText)
                jg.a("packageInfo", t.packageInfo)
                jg.a("latitude", t.latitude)
                jg.a("longitude", t.longitude)
                jg.a("redBikeFreetime")
                minutesToSeconds.serialize(t.redBikeFreetime, jg, true)
                jg.a("redMoney", t.redMoney)
                // Null optional fields are left out of the output, not written as null, and parse
                // turns a missing key back into null.
                if (t.second != null) {
                    jg.a("second")
                    d.f().serialize(t.second, jg, true)
                }
                jg.a("orderid", t.orderid)
                if (t.treasurePrize != null) {
                    jg.a("treasurePrize")
                    UnlockTreasurePrizeInfo.serialize(t.treasurePrize, jg, true)
                }
                if (t.spock != null) {
                    jg.a("object")
                    Spock.serialize(t.spock, jg, true)
                }
            }
    }
}
