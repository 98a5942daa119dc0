/*
 * Holds the server's reply to a bike unlock request and converts it to and from JSON with
 * Jackson's streaming parser and generator. The companion object provides a shared empty instance,
 * a parse method and a serializeFields method. parse walks one JSON object token by token, fills
 * local variables that start at the same defaults as empty, and builds the data class once the
 * closing brace is reached. serializeFields writes the fields back under the key spellings parse
 * accepts. Bike type, protocol model, modelType and remainMileagePurepower are handed to their own
 * parsers and serializers.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.d

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

/**
 * All 27 properties before apiMessage are passed by position in empty and in parse, so adding,
 * removing or reordering one means changing both calls as well as serializeFields.
 */
data class UnlockInfo(
        val orderId: String,
        val bikeId: String,
        val macAddress: String,
        val data: String,
        val batteryPowerPercentage: Int,
        val batteryDisplayFlag: Int,
        val modelType: String?,
        val remainMileagePurepower: Int?,
        val canUnlockSpock: Boolean,
        val bikeType: BikeType,
        val isOpsFee: Int,
        val tempStopMax: String,
        val batteryPowerIndex: Int,
        val discountIconType: Int,
        val discountPercent: Int,
        val discountMax: Int,
        val isPrevOutBan: Int,
        val isShowEgg: Int,
        val eggDescription: String,
        val btMacAddress: String,
        val btCommand: String,
        val forceBluetooth: String,
        val bluetoothEffectiveTime: String,
        val lockState: Int,
        val remainMileage: Double,
        val forceMoveH5Url: String,
        val protocolModel: EBikeProtocolModel,
        // The server's message for this unlock, set where an unlock error carries one; not parsed.
        val apiMessage: String = ""
) : Serializable {

    companion object : f<UnlockInfo>() {
        override fun getEmpty() = empty
        @JvmField val empty = UnlockInfo("",
                "",
                "",
                "",
                0,
                0,
                null,
                null,
                false,
                BikeType.CLASSIC,
                0,
                "",
                0,
                0,
                0,
                0,
                0,
                0,
                "",
                "",
                "",
                "",
                "",
                0, 0.0, "", EBikeProtocolModel.empty
        )

        override fun parse(jp: JsonParser): UnlockInfo {
            // The parser must already sit on the value's first token; for a JSON null, a scalar or
            // an array, skipChildren steps over any array contents and the shared empty instance
            // is returned instead of a new one.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Each default equals the matching value in empty, so a key missing from the JSON
            // leaves that property exactly as in empty.
            var modelType: String? = null
            var remainMileagePurepower: Int? = null
            var bikeType = BikeType.CLASSIC
            var protocolModel = EBikeProtocolModel.empty
            var orderId = ""
            var bikeId = ""
            var macAddress = ""
            var data = ""
            var tempStopMax = ""
            var eggDescription = ""
            var btMacAddress = ""
            var btCommand = ""
            var forceBluetooth = ""
            var bluetoothEffectiveTime = ""
            var batteryPowerPercentage = 0
            var batteryDisplayFlag = 0
            var canUnlockSpock = false
            var isOpsFee = 0
            var batteryPowerIndex = 0
            var discountIconType = 0
            var discountPercent = 0
            var discountMax = 0
            var isPrevOutBan = 0
            var isShowEgg = 0
            var lockState = 0
            var forceMoveH5Url = ""
            var remainMileage = 0.0
            // Each pass advances to a field name, reads it, then advances once more so the per-key
            // handlers below start on that field's value.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // Keys match case-sensitively, and a repeated key overwrites the earlier value;
                // both "orderId" and "orderid" fill orderId, so {"orderid":"A","orderId":"B"}
                // yields "B". Jackson's valueAsInt converts a numeric string such as "12" to 12
                // and gives 0 for null, while getValueAsString("") gives "" for null.
                when (fieldName) {
                    "forceMoveH5Url" -> forceMoveH5Url = jp.getValueAsString("")
                    "modelType" -> modelType = nullOrNonEmptyString.parse(jp)
                    "bikeid" -> bikeId = jp.getValueAsString("")
                    "orderId" -> orderId = jp.getValueAsString("")
                    "orderid" -> orderId = jp.getValueAsString("")
                    "forceBluetooth" -> forceBluetooth = jp.getValueAsString("")
                    "lockState" -> lockState = jp.valueAsInt
                    "batteryPowerIndex" -> batteryPowerIndex = jp.valueAsInt
                    "discountMax" -> discountMax = jp.valueAsInt
                    "isOpsFee" -> isOpsFee = jp.valueAsInt
                    "batteryPowerPercentage" -> batteryPowerPercentage = jp.valueAsInt
                    "data" -> data = jp.getValueAsString("")
                    "discountIconType" -> discountIconType = jp.valueAsInt
                    "remainMileagePurepower" -> remainMileagePurepower = d.g().nullAdapter().parse(jp)
                    "discountPercent" -> discountPercent = jp.valueAsInt
                    "macaddress" -> macAddress = jp.getValueAsString("")
                    "bluetoothEffectiveTime" -> bluetoothEffectiveTime = jp.getValueAsString("")
                    "eggDescription" -> eggDescription = jp.getValueAsString("")
                    "protocolModel" -> protocolModel = EBikeProtocolModel.parse(jp)
                    "biketype" -> bikeType = BikeType.parse(jp)
                    "canUnlockSpock" -> canUnlockSpock = jp.valueAsBoolean
                    "remainMileage" -> remainMileage = jp.valueAsDouble
                    "isPrevOutBan" -> isPrevOutBan = jp.valueAsInt
                    "isShowEgg" -> isShowEgg = jp.valueAsInt
                    "btMacAddress" -> btMacAddress = jp.getValueAsString("")
                    "tempStopMax" -> tempStopMax = jp.getValueAsString("")
                    "btCommand" -> btCommand = jp.getValueAsString("")
                    "batteryDisplayFlag" -> batteryDisplayFlag = jp.valueAsInt
                    else -> e.a(fieldName, UnlockInfo)
                }
                // If a handler read a scalar while the parser sat on an object or array start,
                // this skips the whole nested value so the next nextToken lands on the following
                // field name; after a nested parser has consumed its object it has nothing to
                // skip.
                jp.skipChildren()
            }
            // apiMessage is not passed, so a parsed instance always carries its default.
            return UnlockInfo(orderId, bikeId, macAddress, data, batteryPowerPercentage, batteryDisplayFlag,
                    modelType, remainMileagePurepower, canUnlockSpock, bikeType, isOpsFee, tempStopMax,
                    batteryPowerIndex, discountIconType, discountPercent, discountMax, isPrevOutBan, isShowEgg,
                    eggDescription, btMacAddress, btCommand, forceBluetooth, bluetoothEffectiveTime, lockState,
                    remainMileage, forceMoveH5Url, protocolModel)
        }

        /**
         * No start or end object token is written here, so the caller has to open and close the
         * enclosing object around these fields.
         */
        override fun serializeFields(t: UnlockInfo, jg: JsonGenerator) {
            // The order id is written under both key spellings
            jg.writeStringField("orderid", t.orderId)
            jg.writeStringField("orderId", t.orderId)
            jg.writeStringField("bikeid", t.bikeId)
            jg.writeStringField("macaddress", t.macAddress)
            jg.writeStringField("data", t.data)
            jg.writeNumberField("batteryPowerPercentage", t.batteryPowerPercentage)
            jg.writeNumberField("batteryDisplayFlag", t.batteryDisplayFlag)
            // The modelType key is always written, even when the property is null, and its value
            // is handed to the same object that parse uses for this key.
            jg.writeFieldName("modelType")
            nullOrNonEmptyString.serialize(t.modelType, jg, true)
            // When the value is null the key is left out altogether, so parsing the output again
            // leaves remainMileagePurepower null.
            if (t.remainMileagePurepower != null) {
                jg.writeFieldName("remainMileagePurepower")
                d.g().serialize(t.remainMileagePurepower, jg, true)
            }
            jg.writeBooleanField("canUnlockSpock", t.canUnlockSpock)
            jg.writeFieldName("biketype")
            // The value is written under "biketype", the lower-case key that parse reads.
            BikeType.serialize(t.bikeType, jg, true)
            jg.writeNumberField("isOpsFee", t.isOpsFee)
            jg.writeStringField("tempStopMax", t.tempStopMax)
            jg.writeNumberField("batteryPowerIndex", t.batteryPowerIndex)
            jg.writeNumberField("discountIconType", t.discountIconType)
            jg.writeNumberField("discountPercent", t.discountPercent)
            jg.writeNumberField("discountMax", t.discountMax)
            jg.writeNumberField("isPrevOutBan", t.isPrevOutBan)
            jg.writeNumberField("isShowEgg", t.isShowEgg)
            jg.writeStringField("eggDescription", t.eggDescription)
            jg.writeStringField("btMacAddress", t.btMacAddress)
            jg.writeStringField("btCommand", t.btCommand)
            jg.writeStringField("forceBluetooth", t.forceBluetooth)
            jg.writeStringField("bluetoothEffectiveTime", t.bluetoothEffectiveTime)
            jg.writeNumberField("lockState", t.lockState)
            // The double overload writes this as a JSON number, which parse reads back with
            // valueAsDouble.
            jg.writeNumberField("remainMileage", t.remainMileage)
            jg.writeStringField("forceMoveH5Url", t.forceMoveH5Url)
            jg.writeFieldName("protocolModel")
            // apiMessage is never written, so serializing and then parsing an instance drops any
            // message it carried.
            EBikeProtocolModel.serialize(t.protocolModel, jg, true)
        }
    }
}
