/*
 * Holds the state of a current ride as a Serializable record and converts it to and from JSON with
 * Jackson's streaming parser and generator, both driven from the companion. parse starts every
 * field at the same value the empty instance uses and then overwrites the fields whose keys
 * appear, so absent keys keep those defaults. Several fields go through nested adapters (BikeType,
 * UnlockTreasurePrizeInfo, minutesToSeconds, doubleMoneyToIntMoney) instead of raw token reads.
 * serializeFields writes the same key names back through the same adapters, and leaves out only
 * the two nullable fields when they are null.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.d

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

/**
 * Every property is non-null except second and treasurePrize, and those two are the only ones
 * serializeFields can leave out.
 */
data class RidingStateApi(
        @JvmField val ride: Int,
        @JvmField val biketype: BikeType,
        @JvmField val bikeid: String,
        @JvmField val duration: Long,
        @JvmField val cost: Int,
        @JvmField val latitude: Double,
        @JvmField val longitude: Double,
        @JvmField val redpackRidingtime: Long,
        @JvmField val redBikeFreetime: Long,
        @JvmField val redMoney: Int,
        @JvmField val second: Long?,
        @JvmField val orderid: String,
        @JvmField val treasurePrize: UnlockTreasurePrizeInfo?,
        @JvmField val typeKey: String,
        @JvmField val type: String,
        @JvmField val contentKey: String,
        @JvmField val content: String,
        @JvmField val style: String,
        @JvmField val chargeRuleDes: String
) : Serializable {
    companion object : f<RidingStateApi>() {
        override fun getEmpty() = empty
        /**
         * getEmpty returns this shared default, parse returns it for non-object input, and
         * RidingStateApiResponse uses it as its default data; its values match the var defaults in
         * parse, so parsing {} gives an equal instance.
         */
        @JvmField val empty: RidingStateApi = RidingStateApi(0, BikeType.CLASSIC, "", 0, 0, 0.0, 0.0, 0, 0, 0, null, "", null, "", "", "", "", "", "")

        override fun parse(jp: JsonParser): RidingStateApi {
            // not an object: skip the value and fall back to the empty instance
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var ride: Int = 0
            var biketype: BikeType = BikeType.CLASSIC
            var bikeid: String = ""
            var duration: Long = 0
            var cost: Int = 0
            var latitude: Double = 0.0
            var longitude: Double = 0.0
            var redpackRidingtime: Long = 0
            var redBikeFreetime: Long = 0
            var redMoney: Int = 0
            var second: Long? = null
            var orderid: String = ""
            var treasurePrize: UnlockTreasurePrizeInfo? = null
            var typeKey: String = ""
            var type: String = ""
            var contentKey: String = ""
            var content: String = ""
            var style: String = ""
            var chargeRuleDes: String = ""
            // Each pass handles one field: nextToken lands on a FIELD_NAME, or on the closing
            // END_OBJECT that ends the loop, and the nextToken below moves onto the value; a
            // repeated key simply overwrites the earlier value.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "redpackRidingtime" -> {
                        // Both ride-time fields are read through minutesToSeconds rather than
                        // valueAsLong, and serializeFields writes them back through the same
                        // adapter.
                        redpackRidingtime = minutesToSeconds.parse(jp)
                    }
                    "duration" -> {
                        // For a null, an object or an unparseable string, Jackson's valueAs
                        // readers return 0 instead of throwing, so such a value quietly becomes
                        // zero.
                        duration = jp.valueAsLong
                    }
                    "redBikeFreetime" -> {
                        redBikeFreetime = minutesToSeconds.parse(jp)
                    }
                    "latitude" -> {
                        latitude = jp.valueAsDouble
                    }
                    "bikeid" -> {
                        // getValueAsString("") turns a JSON null or an object or array value into
                        // "", which keeps every String property non-null.
                        bikeid = jp.getValueAsString("")
                    }
                    "orderid" -> {
                        orderid = jp.getValueAsString("")
                    }
                    "second" -> {
                        second = d.f().nullAdapter().parse(jp)
                    }
                    "typeKey" -> {
                        typeKey = jp.getValueAsString("")
                    }
                    "redMoney" -> {
                        redMoney = jp.valueAsInt
                    }
                    "chargeRuleDes" -> {
                        chargeRuleDes = jp.getValueAsString("")
                    }
                    "cost" -> {
                        // cost is an Int but goes through doubleMoneyToIntMoney in both directions
                        // instead of valueAsInt and writeNumberField.
                        cost = doubleMoneyToIntMoney.parse(jp)
                    }
                    "ride" -> {
                        ride = jp.valueAsInt
                    }
                    "type" -> {
                        type = jp.getValueAsString("")
                    }
                    "style" -> {
                        style = jp.getValueAsString("")
                    }
                    "longitude" -> {
                        longitude = jp.valueAsDouble
                    }
                    "contentKey" -> {
                        contentKey = jp.getValueAsString("")
                    }
                    "treasurePrize" -> {
                        // The nullAdapter path lets treasurePrize stay null, while serializeFields
                        // calls the plain serialize only after a null check.
                        treasurePrize = UnlockTreasurePrizeInfo.nullAdapter().parse(jp)
                    }
                    "biketype" -> {
                        biketype = BikeType.parse(jp)
                    }
                    "content" -> {
                        content = jp.getValueAsString("")
                    }
                    else -> {
                        // Unrecognised keys are passed to e.a with this companion; their values
                        // are not read here.
                        e.a(fieldName, RidingStateApi.Companion)
                    }
                }
                // For an unknown key whose value is an object or array, this skips to its matching
                // end token. For example, in {"ride":3,"extra":{"a":1}} the key "a" is not read as
                // a field of this object. After a scalar, or after a nested parse that already
                // stopped on its END_OBJECT, the call does nothing.
                jp.skipChildren()
            }
            return RidingStateApi(ride, biketype, bikeid, duration, cost, latitude, longitude, redpackRidingtime, redBikeFreetime, redMoney, second, orderid, treasurePrize, typeKey, type, contentKey, content, style, chargeRuleDes)
        }

        override fun serializeFields(t: RidingStateApi, jg: JsonGenerator) {
            // Only fields are written here; no braces are opened or closed.
            jg.run {
                writeNumberField("ride", t.ride)
                writeFieldName("biketype")
                BikeType.serialize(t.biketype, jg, true)
                writeStringField("bikeid", t.bikeid)
                writeNumberField("duration", t.duration)
                writeFieldName("cost")
                doubleMoneyToIntMoney.serialize(t.cost, jg, true)
                writeNumberField("latitude", t.latitude)
                writeNumberField("longitude", t.longitude)
                writeFieldName("redpackRidingtime")
                minutesToSeconds.serialize(t.redpackRidingtime, jg, true)
                writeFieldName("redBikeFreetime")
                minutesToSeconds.serialize(t.redBikeFreetime, jg, true)
                writeNumberField("redMoney", t.redMoney)
                // A null value is omitted rather than written as JSON null, and parse leaves a
                // missing key at null, so both read back the same way.
                if (t.second != null) {
                    writeFieldName("second")
                    d.f().serialize(t.second, jg, true)
                }
                writeStringField("orderid", t.orderid)
                if (t.treasurePrize != null) {
                    writeFieldName("treasurePrize")
                    UnlockTreasurePrizeInfo.serialize(t.treasurePrize, jg, true)
                }
                writeStringField("typeKey", t.typeKey)
                writeStringField("type", t.type)
                writeStringField("contentKey", t.contentKey)
                writeStringField("content", t.content)
                writeStringField("style", t.style)
                writeStringField("chargeRuleDes", t.chargeRuleDes)
            }
        }
    }
}
