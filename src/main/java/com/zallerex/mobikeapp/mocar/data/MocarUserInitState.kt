/*
 * Holds a user's starting state (an optional booking, an optional order summary, a new-user flag
 * and a display type) and converts it to and from JSON. For the two optional parts, the JSON keys
 * differ from the property names: userCarBookingVO and carOrderSummaryVO are used on both paths.
 * parse leaves a part null when its key is missing, and serializeFields omits null parts. A
 * written state therefore parses back with the same nulls.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.IOException
import java.io.Serializable

data class MocarUserInitState(
    @JvmField val userCarBooking: UserMocarBooking?,
    @JvmField val carOrderSummary: MocarOrderSummary?,
    @JvmField val isNew: Boolean,
    @JvmField val displayType: Int
) : Serializable {
    companion object : f<MocarUserInitState>() {
        private val empty = MocarUserInitState(null, null, false, 0)

        override fun getEmpty() = empty

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): MocarUserInitState {
            // Non-object input returns the shared empty state, with both parts null.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var userCarBooking: UserMocarBooking? = null
            var carOrderSummary: MocarOrderSummary? = null
            var isNew = false
            // Both flags keep false and 0 when their keys are absent.
            var displayType = 0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "userCarBookingVO" -> userCarBooking = UserMocarBooking.nullAdapter().parse(jp)
                    "carOrderSummaryVO" -> carOrderSummary = MocarOrderSummary.nullAdapter().parse(jp)
                    "isNew" -> isNew = jp.valueAsBoolean
                    "displayType" -> displayType = jp.valueAsInt
                    // field this type does not know
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return MocarUserInitState(userCarBooking, carOrderSummary, isNew, displayType)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: MocarUserInitState, jg: JsonGenerator) {
            // nullable parts are left out when absent
            if (t.userCarBooking != null) {
                // The key and its value are written only together, so the output never holds a key
                // without a value.
                jg.writeFieldName("userCarBookingVO")
                UserMocarBooking.serialize(t.userCarBooking, jg, true)
            }
            if (t.carOrderSummary != null) {
                jg.writeFieldName("carOrderSummaryVO")
                MocarOrderSummary.serialize(t.carOrderSummary, jg, true)
            }
            jg.writeBooleanField("isNew", t.isNew)
            jg.writeNumberField("displayType", t.displayType)
        }
    }
}
