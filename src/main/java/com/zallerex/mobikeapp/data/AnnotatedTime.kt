/*
 * Pairs a time value in seconds with the elapsed-realtime reading taken when it was recorded, so
 * later reads can shift it by the time passed since. The companion parses and writes both fields
 * as a JSON object with Jackson's streaming API.
 */
package com.zallerex.mobikeapp.data

import android.os.SystemClock
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

/**
 * Example: time 100 recorded at 5000 ms and read at 8000 ms gives correctedTime 100 + 3000 / 1000
 * = 103, and time 10 gives correctedLastingTime 10 - 3 = 7. A current reading below
 * elapsedRealtime adds or removes nothing, and integer division counts 2500 ms as 2 s.
 */
data class AnnotatedTime(
        @JvmField val elapsedRealtime: Long,
        @JvmField val time: Long,
) : Serializable {

    // time in seconds, moved forward by the device time elapsed since it was recorded
    fun correctedTime() = time + 0L.coerceAtLeast(SystemClock.elapsedRealtime() - elapsedRealtime) / 1000

    // remaining time in seconds, reduced by the device time elapsed since it was recorded, never negative
    fun correctedLastingTime() = 0L.coerceAtLeast(time + 0L.coerceAtMost(elapsedRealtime - SystemClock.elapsedRealtime()) / 1000)

    companion object : f<AnnotatedTime>() {

        override fun getEmpty(): AnnotatedTime
             = emptyTime

        override fun parse(jp: JsonParser): AnnotatedTime {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var elapsedRealtime = 0L
            var time = 0L
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "elapsedRealtime" -> elapsedRealtime = jp.valueAsLong
                    "time" -> time = jp.valueAsLong
                    // field this class does not know
                    else -> e.a(fieldName, this)
                }
                // For a value left unread as an array or object, this skips to its end so the next
                // nextToken lands on the following field name; scalar values are unaffected.
                jp.skipChildren()
            }
            return AnnotatedTime(elapsedRealtime, time)
        }

        override fun serializeFields(t: AnnotatedTime, jg: JsonGenerator) {
            jg.writeNumberField("elapsedRealtime", t.elapsedRealtime)
            jg.writeNumberField("time", t.time)
        }

        private val emptyTime: AnnotatedTime = AnnotatedTime(
                0, 0
        )
    }

    constructor(time: Long) : this(
            SystemClock.elapsedRealtime(),
            time
    )
}
