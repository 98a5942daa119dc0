/*
 * Describes the unlock payload for one bike (type, id, MAC address, order id, a Bluetooth flag and
 * a data string) and reads or writes it as a JSON object. parse starts from the same defaults as
 * the empty instance and overwrites each field whose key appears. It hands the nested bike type to
 * BikeType.parse.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class UnlockData(
    @JvmField val bikeType: BikeType,
    @JvmField val bikeId: String,
    @JvmField val macAddress: String,
    @JvmField val orderId: String,
    @JvmField val forceBluetooth: Int,
    @JvmField val data: String
) :Serializable {
    companion object: f<UnlockData>() {
        override fun getEmpty(): UnlockData = empty
        @JvmField val empty = UnlockData( BikeType.CLASSIC ,"", "","",0, "")
        override fun parse(jp: JsonParser): UnlockData {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var bikeType = BikeType.CLASSIC
            var bikeId = ""
            var macAddress = ""
            var orderId = ""
            var forceBluetooth = 0
            var data = ""
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // The order id is accepted under both orderid and orderId, and if both appear, the
                // later one wins; serializeFields writes both keys with the same value.
                when (fieldName) {
                "biketype" -> bikeType = BikeType.parse(jp)
                "bikeid" -> bikeId = jp.getValueAsString("")
                "macaddress" -> macAddress = jp.getValueAsString("")
                "orderid" -> orderId = jp.getValueAsString("")
                "orderId" ->orderId  = jp.getValueAsString("")
                "forceBluetooth" -> forceBluetooth = jp.valueAsInt
                "data" -> data = jp.getValueAsString("")
                else -> e.a(fieldName, UnlockData)
                }
                // Steps over a nested array or object value so that the next loop turn starts at a
                // field name; for scalars Jackson's skipChildren does nothing.
                jp.skipChildren()
            }
            return UnlockData(bikeType, bikeId, macAddress,orderId,forceBluetooth, data)
        }
        override fun serializeFields(t: UnlockData, jg: JsonGenerator) {
            jg.writeFieldName("biketype")
            BikeType.serialize(t.bikeType, jg, true);
            jg.writeStringField("bikeid", t.bikeId)
            jg.writeStringField("macaddress", t.macAddress)
            jg.writeStringField("orderid", t.orderId)
            jg.writeStringField("orderId", t.orderId)
            jg.writeNumberField("forceBluetooth", t.forceBluetooth)
            jg.writeStringField("data", t.data)
        }
    }
    val babelBikeType : Int
        get() {
           // Only a forceBluetooth of exactly 1 adds 10000, so a bike type value of 2 gives 10002;
           // any other flag returns the raw value.
           return if (forceBluetooth == 1) {
                10000 + bikeType.value
            } else {
                bikeType.value
            }
        }
}
