/*
 * Holds the state of a running MiniBus trip, read from a polled JSON object: status code,
 * distance, whether to keep polling, trip time, the end-of-ride message and two station expiry
 * times. The companion's parse fills seven locals from whatever known keys appear, in any order,
 * and then builds one instance. serializeFields writes the same seven keys back. For non-object
 * input parse returns empty, whose numbers are zero, whose flag is false and whose message is the
 * empty string.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MiniBusRealLooper(
        @JvmField val status: Int,
        @JvmField val distance: Double,        // 行程距离
        @JvmField val isPolling: Boolean,      // 是否需要进行状态轮询
        @JvmField val tripTime: Long,          // 行程时长
        @JvmField val desp: String,           // 结束拼车时提示信息
        @JvmField val startStationExpireTime: Long,
        @JvmField val endStationExpireTime: Long) : Serializable {

    companion object : f<MiniBusRealLooper>() {
        override fun getEmpty(): MiniBusRealLooper = empty
        @JvmField val empty = MiniBusRealLooper(0, 0.0, false, 0L, "", 0L, 0L)

        override fun parse(jp: JsonParser): MiniBusRealLooper {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var distance = 0.0
            var desp = ""
            var status = 0
            var isPolling = false
            var tripTime = 0L
            var startStationExpireTime = 0L
            var endStationExpireTime = 0L
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "status" -> status = jp.valueAsInt
                    "distance" -> distance = jp.valueAsDouble
                    "isPolling" -> isPolling = jp.valueAsBoolean
                    "tripTime" -> tripTime = jp.valueAsLong
                    "desp" -> desp = jp.getValueAsString("")
                    "startStationExpireTime" -> startStationExpireTime = jp.valueAsLong
                    "endStationExpireTime" -> endStationExpireTime = jp.valueAsLong
                    // hand fields this class does not know to the parser library
                    else -> e.a(fieldName, MiniBusRealLooper)
                }
                jp.skipChildren()
            }
            return MiniBusRealLooper(status, distance, isPolling, tripTime, desp, startStationExpireTime, endStationExpireTime)
        }

        override fun serializeFields(t: MiniBusRealLooper, jg: JsonGenerator) {
            jg.writeNumberField("status", t.status)
            jg.writeNumberField("distance", t.distance)
            jg.writeBooleanField("isPolling", t.isPolling)
            jg.writeNumberField("tripTime", t.tripTime)
            jg.writeStringField("desp", t.desp)
            jg.writeNumberField("startStationExpireTime", t.startStationExpireTime)
            jg.writeNumberField("endStationExpireTime", t.endStationExpireTime)
        }
    }
}
