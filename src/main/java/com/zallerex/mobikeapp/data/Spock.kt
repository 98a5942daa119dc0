/*
 * Maps a record of battery, mileage and order status to and from JSON with Jackson's streaming
 * parser and generator. parse reads an object into twenty locals that start at the same values as
 * empty and fills those whose names match. It then constructs Spock at END_OBJECT, so an input of
 * {} yields an instance equal to empty. serializeFields always writes the eight non-null fields,
 * but writes each of the twelve nullable fields only when it holds a value, so null fields are
 * left out of the output.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.d
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class Spock(
        @JvmField val batteryDisplayFlag: Int,// 电池显示
        @JvmField val modelType: String,
        @JvmField val remainMileagePurepower: Int,//   纯电动车型  剩余里程
        @JvmField val batteryId: String,
        @JvmField val batteryPowerPercentage: Int,
        @JvmField val batteryStatus: String,
        @JvmField val canUnlockSpock: Boolean?,
        @JvmField val bikeid: String?,
        @JvmField val bindStatus: String?,
        @JvmField val expireTime: Long?,
        @JvmField val healthStatus: Int?,
        @JvmField val lastOrderId: String?,
        @JvmField val orderId: String?,
        @JvmField val remainMileageHybrid: Int?,
        @JvmField val remainigPower: Int?,
        @JvmField val reportTime: Long?,
        @JvmField val switchStatus: String?,
        @JvmField val temperature: Int?,
        @JvmField val batteryPowerIndex: Int,
        @JvmField val discountIconType: Int
) : Serializable {
    companion object : f<Spock>() {
        override fun getEmpty() = empty
        /**
         * Twenty arguments in constructor order: zero for the Int fields, empty strings for the
         * String ones, and null for all twelve nullable fields from canUnlockSpock through
         * temperature.
         */
        @JvmField val empty: Spock = Spock(0, "", 0, "", 0, "", null, null, null, null, null, null, null, null, null, null, null, null, 0, 0)

        override fun parse(jp: JsonParser): Spock {
            // A non-object token, such as null or an array, is skipped whole and produces empty.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            } else {
                // These starting values mirror empty, so a field missing from the input keeps its
                // default. A repeated field is overwritten, so the last occurrence wins.
                var batteryDisplayFlag = 0
                var modelType = ""
                var remainMileagePurepower = 0
                var batteryId = ""
                var batteryPowerPercentage = 0
                var batteryStatus = ""
                var canUnlockSpock:Boolean? = null
                var bikeid:String? = null
                var bindStatus:String? = null
                var expireTime:Long? = null
                var healthStatus:Int? = null
                var lastOrderId:String? = null
                var orderId:String? = null
                var remainMileageHybrid:Int? = null
                var remainigPower:Int? = null
                var reportTime:Long? = null
                var switchStatus:String? = null
                var temperature:Int? = null
                var batteryPowerIndex =  0
                var discountIconType = 0
                while (true) {
                    if (jp.nextToken() != JsonToken.END_OBJECT) {
                        val fieldName = jp.currentName
                        jp.nextToken()
                        when (fieldName) {
                            "batteryDisplayFlag" -> {
                                // valueAsInt converts rather than fails: the string "85" becomes
                                // 85, true becomes 1, and anything that cannot be read as a number
                                // becomes 0.
                                batteryDisplayFlag = jp.valueAsInt
                            }
                            "modelType" -> {
                                // With an empty default, JSON null, objects and arrays all become
                                // "", while a number such as 42 is read as the text "42".
                                modelType =  jp.getValueAsString("")
                            }
                            "remainMileagePurepower" -> {
                                remainMileagePurepower = jp.valueAsInt
                            }
                            "batteryId" -> {
                                batteryId =  jp.getValueAsString("")
                            }
                            "batteryPowerPercentage" -> {
                                batteryPowerPercentage = jp.valueAsInt
                            }
                            "batteryStatus" -> {
                                batteryStatus =  jp.getValueAsString("")
                            }

                            "canUnlockSpock" -> {
                                // For each nullable field, the d member used to read it here is
                                // the same one serializeFields uses to write it: c, h, f or g.
                                canUnlockSpock = d.c().nullAdapter().parse(jp)
                            }
                            "bikeid" -> {
                                bikeid = d.h().nullAdapter().parse(jp)
                            }
                            "bindStatus" -> {
                                bindStatus = d.h().nullAdapter().parse(jp)
                            }
                            "expireTime" -> {
                                expireTime = d.f().nullAdapter().parse(jp)
                            }
                            "healthStatus" -> {
                                healthStatus = d.g().nullAdapter().parse(jp)
                            }
                            "lastOrderId" -> {
                                lastOrderId = d.h().nullAdapter().parse(jp)
                            }
                            "orderId" -> {
                                orderId = d.h().nullAdapter().parse(jp)
                            }
                            "remainMileageHybrid" -> {
                                remainMileageHybrid = d.g().nullAdapter().parse(jp)
                            }
                            "remainigPower" -> {
                                remainigPower = d.g().nullAdapter().parse(jp)
                            }
                            "reportTime" -> {
                                reportTime = d.f().nullAdapter().parse(jp)
                            }
                            "switchStatus" -> {
                                switchStatus =  d.h().nullAdapter().parse(jp)
                            }
                            "temperature" -> {
                                temperature = d.g().nullAdapter().parse(jp)
                            }
                            "batteryPowerIndex" -> {
                                // Example: {"batteryPowerIndex": {"a": 1}} gives 0 here, and the
                                // skipChildren below steps over the whole nested object so parsing
                                // resumes at the next field.
                                batteryPowerIndex = jp.valueAsInt
                            }
                            "discountIconType" -> {
                                discountIconType = jp.valueAsInt
                            }

                            else -> {e.a(fieldName, this)}
                        }
                        // For scalar values, and for values a nested parse already consumed, this
                        // does nothing. For unknown fields and mistyped nested values it moves the
                        // cursor past them, which would otherwise leave it inside.
                        jp.skipChildren()
                        continue
                    }
                    // Reached only when nextToken returns END_OBJECT. The argument order must
                    // match the constructor, because several neighbouring parameters share a type
                    // and a swap would still compile.
                    return Spock(batteryDisplayFlag, modelType, remainMileagePurepower, batteryId, batteryPowerPercentage, batteryStatus, canUnlockSpock, bikeid, bindStatus, expireTime, healthStatus, lastOrderId, orderId, remainMileageHybrid, remainigPower, reportTime, switchStatus, temperature, batteryPowerIndex, discountIconType)
                }
            }
        }

        /**
         * Writes only name/value pairs, with no object start or end, in declaration order. parse
         * matches fields by name, so it does not depend on this order.
         */
        override fun serializeFields(t: Spock, jg: JsonGenerator) {
            jg.writeNumberField("batteryDisplayFlag", t.batteryDisplayFlag)
            jg.writeStringField("modelType",t.modelType)
            jg.writeNumberField("remainMileagePurepower", t.remainMileagePurepower)
            jg.writeStringField("batteryId", t.batteryId)
            jg.writeNumberField("batteryPowerPercentage", t.batteryPowerPercentage)
            jg.writeStringField("batteryStatus", t.batteryStatus)
            // Each ?.let writes the field name only together with its value, so a null leaves no
            // dangling name. After a round trip, an omitted field comes back as its null default.
            t.canUnlockSpock?.let {
                jg.writeFieldName("canUnlockSpock")
                d.c().serialize(it,jg,true)
            }
            t.bikeid?.let {
                jg.writeFieldName("bikeid")
                d.h().serialize(it,jg,true)
            }
            t.bindStatus?.let {
                jg.writeFieldName("bindStatus")
                d.h().serialize(it,jg,true)
            }
            t.expireTime?.let {
                jg.writeFieldName("expireTime")
                d.f().serialize(it,jg,true)
            }
            t.healthStatus?.let {
                jg.writeFieldName("healthStatus")
                d.g().serialize(it,jg,true)
            }
            t.lastOrderId?.let {
                jg.writeFieldName("lastOrderId")
                d.h().serialize(it,jg,true)
            }
            t.orderId?.let {
                jg.writeFieldName("orderId")
                d.h().serialize(it,jg,true)
            }
            t.remainMileageHybrid?.let {
                jg.writeFieldName("remainMileageHybrid")
                d.g().serialize(it,jg,true)
            }
            t.remainigPower?.let {
                jg.writeFieldName("remainigPower")
                d.g().serialize(it,jg,true)
            }
            t.reportTime?.let {
                jg.writeFieldName("reportTime")
                d.f().serialize(it,jg,true)
            }
            t.switchStatus?.let {
                jg.writeFieldName("switchStatus")
                d.h().serialize(it,jg,true)
            }
            t.temperature?.let {
                jg.writeFieldName("temperature")
                d.g().serialize(it,jg,true)
            }
            // These two Ints are written even when 0, unlike the nullable fields above.
            jg.writeNumberField("batteryPowerIndex", t.batteryPowerIndex)
            jg.writeNumberField("discountIconType", t.discountIconType)
        }
    }

}
