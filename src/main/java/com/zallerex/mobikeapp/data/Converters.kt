/*
 * Declares two-way value conversions between raw strings, numbers or API objects and the app's
 * domain types, each object pairing a to method that builds the domain value with a from method
 * that reverses it. Most are pure mappings. The time-based ones read SystemClock.elapsedRealtime()
 * when decoding. The three riding-state converters only decode, and their from methods throw
 * IllegalStateException. Coordinates decoded from strings or lists take the coordinate type of the
 * current LocationServices provider rather than one stored in the data.
 */
package com.zallerex.mobikeapp.data

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import com.zallerex.android.checkStringArg
import com.zallerex.infrastructure.location.CoordinateType
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.api.InstanceHolderB
import org.snailya.kotlinparsergenerator.a
import org.snailya.kotlinparsergenerator.d
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * An empty string decodes to null and null encodes back to an empty string, so both forms of
 * absence collapse together.
 */
val nullOrNonEmptyString = object : a<String, String>(d.h()) {
    override fun to(from: String): String? = from.takeIf { it.isNotEmpty() }

    override fun from(to: String?): String = to ?: ""
}

val hashTagEndSeparatedStrings = object : a<String, List<String>>(d.h()) {
    // Every element gets a trailing '#', e.g. ["a","b"] becomes "a#b#"; decoding splits on '#' and
    // drops empty pieces, so empty elements are lost and an element containing '#' comes back as
    // several.
    override fun from(to: List<String>): String = to.map { "$it#" }.joinToString(separator = "")
    override fun to(from: String): List<String> = from.split('#').filter { it.isNotEmpty() }
}

val commaSeparatedStrings = object : a<String, List<String>>(d.h()) {
    override fun from(to: List<String>): String = to.joinToString(separator = ",")
    // Empty pieces are kept here: an empty string decodes to a list holding one empty string, and
    // "a,,b" gives three elements.
    override fun to(from: String): List<String> = from.split(",")
}

val intToCountryEnum = object : a<Int, CountryEnum>(d.g()) {
    override fun from(to: CountryEnum): Int = to.id

    override fun to(from: Int): CountryEnum = CountryEnum.fromId(from)
}

val intToCurrencyEnum = object : a<Int, CurrencyEnum>(d.g()) {
    override fun from(to: CurrencyEnum): Int = to.id

    override fun to(from: Int): CurrencyEnum = CurrencyEnum.fromId(from)
}

/**
 * Decodes minutes to whole seconds, truncating toward zero: 1.5 gives 90 and 0.999 gives 59;
 * encoding 90 gives 1.5.
 */
val minutesToSeconds = object : a<Double, Long>(d.e()) {
    override fun from(to: Long): Double = to * 1.0 / 60

    override fun to(from: Double): Long = (from * 60).toLong()
}

val fencePolygon = object : a<String, List<Location>>(d.h()) {
    // Writes each point longitude first, so latitude 39.9 and longitude 116.3 become
    // "116.3,39.9;".
    override fun from(to: List<Location>): String = buildString {
        for (location in to) {
            append(location.longitude)
            append(',')
            append(location.latitude)
            append(';')
        }
    }

    override fun to(from: String): List<Location> {
        return mutableListOf<Location>().apply {
            // Null or empty input yields an empty list instead of reaching the split below.
            if (TextUtils.isEmpty(from)) {
                return@apply
            }

            // dropLastWhile removes the empty piece after the trailing ';' the encoder writes; a
            // point with fewer than two numbers throws IndexOutOfBoundsException and a non-number
            // throws NumberFormatException.
            val points = from.split(";").dropLastWhile { it.isEmpty() }
            for (point in points) {
                val coordinates = point.split(",").dropLastWhile { it.isEmpty() }
                val latitude = java.lang.Double.parseDouble(coordinates[1])
                val longitude = java.lang.Double.parseDouble(coordinates[0])
                this.add(Location(latitude, longitude, LocationServices.locationProvider.coordinateType))
            }
        }
    }
}

val annotatedTime = object : a<Long, AnnotatedTime>(d.f()) {
    // Encodes by integer division by 60 and decodes by multiplying by 60, so 5 decodes to 300
    // while 299 encodes back to 4.
    override fun from(to: AnnotatedTime): Long = to.time / 60

    override fun to(from: Long): AnnotatedTime {
        return AnnotatedTime(SystemClock.elapsedRealtime(), from * 60)
    }
}

val doubleMoneyToIntMoney = object : a<String, Int>(d.h()) {
    val bigDecimal100: BigDecimal = BigDecimal.valueOf(100)

    // Divides exactly by 100: 1235 becomes "12.35", 1230 becomes "12.3" and 100 becomes "1".
    override fun from(to: Int): String = BigDecimal.valueOf(to.toLong()).divide(bigDecimal100).toString()

    override fun to(from: String): Int {
        // An empty string is treated as zero instead of reaching the BigDecimal constructor, which
        // throws NumberFormatException; other non-numeric text still throws.
        if (from == "") return 0

        // Scales by 100 and rounds half up: "12.345" gives 1234.5 then 1235; intValueExact throws
        // ArithmeticException when the result exceeds the Int range.
        return BigDecimal(from)
            .multiply(bigDecimal100)
            .setScale(0, RoundingMode.HALF_UP)
            .intValueExact()
    }
}

val ridingStateApiPrettier = object : a<BikeRideStateData, RidingState>(BikeRideStateData.Companion) {
    override fun from(to: RidingState): BikeRideStateData {
        throw IllegalStateException("No need to call this method")
    }

    override fun to(from: BikeRideStateData): RidingState {
        // Status 0 is not riding, 2 frozen and 1 riding; any other status also ends as NotRiding,
        // after a BikeInfo has been built and discarded.
        return when (from.status) {
            0 -> RidingState.NotRiding
            2 -> RidingState.Frozen
            else -> {
                val bikeInfo = BikeInfo(from.bikeId,
                    from.bikeFeature,
                    from.latitude,
                    from.longitude,
                    OperationType.SPOCK.value,
                    null)

                if (from.status == 1) {
                    val time = AnnotatedTime(SystemClock.elapsedRealtime(), from.ridingTime)
                    // The charge rule URL comes from the shared operation config for this bike
                    // feature; a missing value at any step leaves it null, which is passed on as
                    // an empty string.
                    val chargeRuleUrl = InstanceHolderB.getInstance()
                        .operationConfigHolder
                        .getValue()
                        ?.bike(from.bikeFeature)
                        ?.chargeRuleUrl

                    RidingState.Riding(bikeInfo,
                        null,
                        from.orderId,
                        time,
                        from.cost,
                        RidePanelInfo(from.type, from.vipType, from.content, chargeRuleUrl ?: "", from.chargeRuleDes),
                        when (bikeInfo.type) {
                            // Red packet details are attached only when the built BikeInfo reports
                            // RED_PACKET_MODE.
                            BikeType.RED_PACKET_MODE -> RedPacketBikeInfo(bikeInfo.type, bikeInfo.id, bikeInfo.location)
                            else -> null
                        },
                        from.insured,
                        from.insuredDesc
                    )
                } else {
                    RidingState.NotRiding
                }
            }
        }
    }

}

val eBikeridingStateApiPrettier = object : a<EBikeRidingStateApi, EBikeRidingState>(EBikeRidingStateApi.Companion) {
    override fun from(to: EBikeRidingState): EBikeRidingStateApi {
        throw IllegalStateException("No need to call this method")
    }

    override fun to(from: EBikeRidingStateApi): EBikeRidingState {
        // ride 0 maps to NotRiding, 3 to Frozen, 1 to Riding and 2 to Reserving; other values fall
        // back to NotRiding.
        return when (from.ride) {
            0 -> EBikeRidingState.NotRiding
            3 -> EBikeRidingState.Frozen
            else -> {
                val bikeInfo = BikeInfo(from.bikeid, from.biketype, from.latitude, from.longitude,
                    if (from.spock?.discountIconType  == OperationType.EBIKE_DISCOUNT_BIKE.value) {
                        from.spock.discountIconType
                    } else {
                        OperationType.SPOCK.value
                    },
                    BatteryInfo(from.spock?.batteryDisplayFlag ?: 0, from.spock?.batteryPowerPercentage ?: 0,
                            from.spock?.remainMileagePurepower ?: 0, from.spock?.batteryPowerIndex ?: 0))
                if (from.ride == 1) {
                    //second first,duration backup
                    val time = if (from.second != null) {
                        AnnotatedTime(SystemClock.elapsedRealtime(), from.second)
                    } else {
                        // The fallback multiplies duration by 60, so 3 becomes 180, while the
                        // reserving branch below passes duration unscaled.
                        AnnotatedTime(SystemClock.elapsedRealtime(), from.duration * 60)
                    }
                    EBikeRidingState.Riding(bikeInfo, from.treasurePrize, from.orderid, time, from.cost, from.spock, from.costText, from.packageInfo)
                } else if (from.ride == 2) {
                    EBikeRidingState.Reserving(bikeInfo,
                        AnnotatedTime(SystemClock.elapsedRealtime(), from.duration))
                } else {
                    EBikeRidingState.NotRiding
                }
            }
        }
    }
}


val eScooterRidingStateApiPrettier = object : a<EScooterRidingStateApi, EScooterRidingState>(EScooterRidingStateApi.Companion) {
    override fun from(to: EScooterRidingState): EScooterRidingStateApi {
        throw IllegalStateException("No need to call this method")
    }

    override fun to(from: EScooterRidingStateApi): EScooterRidingState {
        when(from.rideState) {
            0 -> {
                return EScooterRidingState.NotRiding
            }
            1 -> {
                // Timestamps are subtracted and later divided by 1000: 1,000,000 minus 940,000
                // gives 60,000 and an age of 60; if currentTime precedes tripStartTime,
                // elapsedRealtime divided by 1000 is used instead.
                val duration = from.currentTime - from.tripStartTime
                val ageSecond = when (duration >= 0) {
                    true -> AnnotatedTime(duration / 1000)
                    else -> AnnotatedTime(SystemClock.elapsedRealtime() / 1000)
                }

                // No position is given, so the location is 0.0, 0.0, and the battery carries -1
                // for display flag and remaining mileage with only the percentage filled in.
                val bikeInfo =
                    BikeInfo(
                        from.bikeId,
                        from.biketype,
                        0.0,
                        0.0,
                        OperationType.E_SCOOTER.value,
                        BatteryInfo(-1,
                            from.batteryPowerPercentage.toInt(), -1, 0)
                    )
                return EScooterRidingState.Riding(bikeInfo, from.orderId, ageSecond,
                    from.tripFee, from.remainMileage
                )
            }
            else -> {
                return EScooterRidingState.NotRiding
            }
        }
    }
}

val defaultLocation = Location(0.0, 0.0, CoordinateType.WGS84)
val doubleArrayToLocation = object : a<List<Double>, Location>(d.e().arrayAdapter()) {
    // Lists are longitude first, so [116.3, 39.9] is latitude 39.9; elements after the second are
    // ignored.
    override fun from(to: Location): List<Double> =
        listOf(to.longitude, to.latitude)


    override fun to(from: List<Double>): Location {
        // A list shorter than two numbers is logged and yields the shared defaultLocation, fixed
        // to WGS84, instead of throwing.
        return if (from.size < 2) {
            timber.log.Timber.d("Expected to have two double value here")
            checkStringArg("[WARN] " + "Expected to have two double value here")
            defaultLocation
        } else Location(from[1], from[0], LocationServices.locationProvider.coordinateType)
    }
}

val colorStringToColorInt = object : a<String, Int>(d.h()) {
    // Encodes as #AARRGGBB in lowercase hex, so opaque red 0xFFFF0000 becomes "#ffff0000".
    override fun from(to: Int): String {
        return "#" +
            toHexChannel(Color.alpha(to)) +
            toHexChannel(Color.red(to)) +
            toHexChannel(Color.green(to)) +
            toHexChannel(Color.blue(to))
    }

    override fun to(from: String): Int {
        // Color.parseColor throws IllegalArgumentException for text it cannot parse.
        return Color.parseColor(from)
    }

    // Pads single-digit channels to two characters, e.g. 10 becomes "0a".
    private fun toHexChannel(channel: Int): String = Integer.toHexString(channel).let { if (it.length == 1) "0$it" else it }
}

val intToBoolean = object : a<Int, Boolean>(d.g()) {
    override fun from(to: Boolean): Int = if (to) 1 else 0

    // Only 1 decodes to true, so 2 or -1 decode to false and encode back as 0.
    override fun to(from: Int): Boolean = from == 1
}

val nyStringToBoolean = object : a<String, Boolean>(d.h()) {
    override fun from(to: Boolean): String {
        return if (to) "Y" else "N"
    }

    override fun to(from: String): Boolean {
        // The comparison is exact and case-sensitive, so "y" decodes to false.
        return from == "Y"
    }
}


/**
 * Uses the caller-supplied type, SPOCK operation type and no battery information.
 */
fun reserveApiToBikeInfo(reservingApi: ReserveApi, type: BikeType): BikeInfo {
    return BikeInfo(reservingApi.bikeid,
        type,
        reservingApi.latitude,
        reservingApi.longitude,
        OperationType.SPOCK.value, null)
}
