/*
 * Maps the forbidden-parking JSON object to and from an immutable eleven-field value using
 * Jackson's streaming parser and generator. The companion's parse walks one object token by token.
 * It sends each known key either to a scalar read or to a nested type's array adapter, and builds
 * the value once the closing brace is reached. serializeFields writes the same keys back in a
 * fixed order. The shared empty value is returned for non-object input and matches the defaults
 * used for absent keys.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * fenceType is the only nullable field; every list is non-null and falls back to an empty list
 * when its key is absent.
 */
data class BikeForbiddenStoppingInfo(val fencingList: List<FenceInfo>,
                                     val fenceType: String?,
                                     val isScanCodeBeforeLockOpen: Boolean,
                                     val limitParkingFencingList: List<LimitedFenceInfo>,
                                     val smplList: List<LimitedParkInfo>,
                                     val limitParkingSMPLContent: String,
                                     val limitNoParkingContent: String,
                                     val isNoParkingOpen: Boolean,
                                     val bubble: Int,
                                     val targetParkingFenceList: List<TargetParkingFenceInfo>,
                                     val targetParkingPoint: List<TargetParkingPointInfo>) : Serializable {
    companion object : f<BikeForbiddenStoppingInfo>() {
        override fun getEmpty() = empty
        /**
         * Uses the same defaults parse starts from, so parsing {} yields a value equal to empty
         * under data-class equality.
         */
        @JvmField val empty: BikeForbiddenStoppingInfo = BikeForbiddenStoppingInfo(
                emptyList(),
                null,
                false,
                emptyList(),
                emptyList(),
                "", "", false, 0, emptyList(), emptyList())

        /**
         * Expects the parser on the object's opening token. On return it sits on the matching
         * END_OBJECT, so an enclosing parser can continue with nextToken.
         */
        override fun parse(jp: JsonParser): BikeForbiddenStoppingInfo {
            // anything other than an object is skipped and read as the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // These defaults apply to keys the input omits; a key that appears twice keeps its
            // last value.
            var fencingList: List<FenceInfo> = emptyList()
            var fenceType: String? = null
            var limitParkingFencingList: List<LimitedFenceInfo> = emptyList()
            var smplList: List<LimitedParkInfo> = emptyList()
            var targetParkingFenceList: List<TargetParkingFenceInfo> = emptyList()
            var targetParkingPoint: List<TargetParkingPointInfo> = emptyList()
            var limitParkingSMPLContent = ""
            var limitNoParkingContent = ""
            var isScanCodeBeforeLockOpen = false
            var isNoParkingOpen = false
            var bubble = 0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Steps from the key to its value so each branch reads the value token itself; for
                // example, with {"bubble":3} the branch sees VALUE_NUMBER_INT and bubble becomes
                // 3.
                jp.nextToken()
                // Jackson's valueAsBoolean, valueAsInt and getValueAsString("") return false, 0 or
                // "" for tokens they cannot convert, such as null or an object, instead of
                // throwing.
                when (fieldName) {
                    "fencingList" -> fencingList = FenceInfo.arrayAdapter().parse(jp)
                    "fenceType" -> fenceType = nullOrNonEmptyString.parse(jp)
                    "isScanCodeBeforeLockOpen" -> isScanCodeBeforeLockOpen = jp.valueAsBoolean
                    "limitParkingFencingList" -> limitParkingFencingList = LimitedFenceInfo.arrayAdapter().parse(jp)
                    "smplList" -> smplList = LimitedParkInfo.arrayAdapter().parse(jp)
                    "limitParkingSMPLContent" -> limitParkingSMPLContent = jp.getValueAsString("")
                    "limitNoParkingContent" -> limitNoParkingContent = jp.getValueAsString("")
                    "isNoParkingOpen" -> isNoParkingOpen = jp.valueAsBoolean
                    "bubble" -> bubble = jp.valueAsInt
                    "targetParkingFenceList" -> targetParkingFenceList = TargetParkingFenceInfo.arrayAdapter().parse(jp)
                    "targetParkingPoint" -> targetParkingPoint = TargetParkingPointInfo.arrayAdapter().parse(jp)
                    else -> e.a(fieldName, this)
                }
                // For a key whose value is an object or array, this skips the whole subtree so the
                // next nextToken lands on the following key. On scalar and closing tokens it has
                // no effect.
                jp.skipChildren()
            }
            return BikeForbiddenStoppingInfo(fencingList, fenceType, isScanCodeBeforeLockOpen, limitParkingFencingList,
                    smplList, limitParkingSMPLContent, limitNoParkingContent, isNoParkingOpen, bubble,
                    targetParkingFenceList, targetParkingPoint)
        }

        /**
         * Writes only the key/value pairs, not the surrounding braces, using the key names parse
         * accepts so the output reads back to an equal value. Lists and fenceType go through the
         * same adapters parse uses.
         */
        override fun serializeFields(t: BikeForbiddenStoppingInfo, jg: JsonGenerator) {
            jg.writeFieldName("fencingList")
            FenceInfo.arrayAdapter().serialize(t.fencingList, jg, true)
            jg.writeFieldName("fenceType")
            nullOrNonEmptyString.serialize(t.fenceType, jg, true)
            jg.writeBooleanField("isScanCodeBeforeLockOpen", t.isScanCodeBeforeLockOpen)
            jg.writeFieldName("limitParkingFencingList")
            LimitedFenceInfo.arrayAdapter().serialize(t.limitParkingFencingList, jg, true)
            jg.writeFieldName("smplList")
            LimitedParkInfo.arrayAdapter().serialize(t.smplList, jg, true)
            jg.writeStringField("limitParkingSMPLContent", t.limitParkingSMPLContent)
            jg.writeStringField("limitNoParkingContent", t.limitNoParkingContent)
            jg.writeBooleanField("isNoParkingOpen", t.isNoParkingOpen)
            jg.writeNumberField("bubble", t.bubble)
            jg.writeFieldName("targetParkingFenceList")
            TargetParkingFenceInfo.arrayAdapter().serialize(t.targetParkingFenceList, jg, true)
            jg.writeFieldName("targetParkingPoint")
            TargetParkingPointInfo.arrayAdapter().serialize(t.targetParkingPoint, jg, true)
        }
    }
}
