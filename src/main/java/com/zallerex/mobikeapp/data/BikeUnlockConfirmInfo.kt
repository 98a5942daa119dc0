/*
 * Models an unlock-confirmation payload: fence and target-parking geometry, a notice code with its
 * text, and a penalty flag, plus helpers that classify the notice code. The companion converts it
 * through Jackson's streaming API. serializeFields writes every property in constructor order,
 * sending nested lists through each element type's arrayAdapter and the rectangle through
 * fencePolygon. parse accepts fields in any order and keeps defaults for missing ones. It returns
 * the shared empty instance for non-object input.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.zallerex.infrastructure.location.Location

import java.io.Serializable


/**
 * Every property is non-null; parse replaces absent or null values with empty lists, empty strings
 * or 0.
 */
data class BikeUnlockConfirmInfo(
        val fencingList : List<FenceInfo>,
        val noticeType : Int,//0：不展示提示  3：固定电子围栏禁停车
        val rectangle : List<Location>,
        val expandedFenceList : List<ParkingFenceInfo>,
        val targetParkingFenceList : List<TargetParkingFenceInfo>,
        val targetParkingPoint : List<TargetParkingPointInfo>,
        val title : String,
        val content : String,
        val isPenalty : Int
):Serializable{
    /**
     * Code 0 means no prompt; the empty instance and any payload without noticeType fall into this
     * case.
     */
    fun isNoNotice() = (noticeType == 0) // 不展示提示
    fun isOutFence() = (noticeType == 3) // 固定电子围栏禁停车
    fun isShowIcon() = (noticeType == 6) // 展示icon
    /**
     * Code 6 satisfies both isShowIcon and isNoChangeColor, so it shows the icon and keeps the
     * colour; code 5 keeps the colour without the icon.
     */
    fun isNoChangeColor() = (noticeType == 5) || (noticeType == 6) // 不变色
    companion object : f<BikeUnlockConfirmInfo>() {
        // One shared instance: every non-object parse returns this same reference. A parsed object
        // whose values are all defaults is equal to it but not the same reference.
        @JvmField val empty =
                BikeUnlockConfirmInfo(
                        fencingList = emptyList(),
                        noticeType = 0,
                        rectangle = emptyList(),
                        expandedFenceList = emptyList(),
                        targetParkingFenceList = emptyList(),
                        targetParkingPoint = emptyList(),
                        title = "",
                        content = "",
                        isPenalty = 0)
        override fun getEmpty() = empty

        // Writes only the fields, with no start or end object tokens. The names written here are
        // the keys parse matches.
        override fun serializeFields(t: BikeUnlockConfirmInfo, jg: JsonGenerator) {
            jg.writeFieldName("fencingList")
            FenceInfo.arrayAdapter().serialize(t.fencingList, jg, true)

            // Written as a JSON number; on reading, valueAsInt would also accept a numeric string.
            jg.writeNumberField("noticeType", t.noticeType)

            jg.writeFieldName("rectangle")
            // rectangle uses fencePolygon, not a Location arrayAdapter, both here and in parse, so
            // the two sides must change together.
            fencePolygon.serialize(t.rectangle, jg, true)

            jg.writeFieldName("expandedFenceList")
            ParkingFenceInfo.arrayAdapter().serialize(t.expandedFenceList, jg, true)

            jg.writeFieldName("targetParkingFenceList")
            TargetParkingFenceInfo.arrayAdapter().serialize(t.targetParkingFenceList, jg, true)

            jg.writeFieldName("targetParkingPoint")
            TargetParkingPointInfo.arrayAdapter().serialize(t.targetParkingPoint, jg, true)

            jg.writeStringField("title", t.title)

            jg.writeStringField("content", t.content)

            jg.writeNumberField("isPenalty", t.isPenalty)
        }

        // Expects the parser on the value's first token, as the loops here leave it after
        // advancing past a field name.
        override fun parse(jp: JsonParser): BikeUnlockConfirmInfo {
            // Null, a scalar or an array yields the empty instance; skipChildren passes over a
            // whole array and does nothing on a scalar.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }

            // These defaults match the empty instance, so {"title":"x"} parses to an object equal
            // to empty except that title is "x".
            var field_fencingList: List<FenceInfo> = emptyList()
            var field_noticeType = 0
            var field_rectangle: List<Location> = emptyList()
            var field_expandedFenceList:List<ParkingFenceInfo> = emptyList()
            var field_targetParkingFenceList: List<TargetParkingFenceInfo> = emptyList()
            var field_targetParkingPoint: List<TargetParkingPointInfo> = emptyList()
            var field_title:String = ""
            var field_content:String = ""
            var field_isPenalty = 0

            // Each pass reads a field name, then nextToken moves onto its value before dispatch;
            // the loop ends at this object's closing brace.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "fencingList" -> {
                        field_fencingList = FenceInfo.arrayAdapter().parse(jp)
                    }
                    "noticeType" -> {
                        // valueAsInt gives 0 for null, non-numeric text, objects and arrays, so a
                        // malformed noticeType reads as no prompt.
                        field_noticeType = jp.valueAsInt
                    }
                    "rectangle" -> {
                        field_rectangle = fencePolygon.parse(jp)
                    }
                    "expandedFenceList" -> {
                        field_expandedFenceList = ParkingFenceInfo.arrayAdapter().parse(jp)
                    }
                    "targetParkingFenceList" -> {
                        field_targetParkingFenceList = TargetParkingFenceInfo.arrayAdapter().parse(jp)
                    }
                    "targetParkingPoint" -> {
                        field_targetParkingPoint = TargetParkingPointInfo.arrayAdapter().parse(jp)
                    }
                    "title" -> {
                        // A JSON null or non-scalar title becomes "" rather than null, keeping the
                        // field non-null.
                        field_title = jp.getValueAsString("")
                    }
                    "content" -> {
                        field_content = jp.getValueAsString("")
                    }
                    "isPenalty" -> {
                        field_isPenalty = jp.valueAsInt
                    }
                    else -> e.a(fieldName, BikeUnlockConfirmInfo)
                }
                // An open object or array, such as an unknown key's value, is skipped to its
                // matching end, so the next nextToken lands on a field name or the closing brace.
                jp.skipChildren()
            }
            // With duplicate keys the last occurrence wins, since each match simply overwrites its
            // variable.
            return BikeUnlockConfirmInfo(
                    fencingList = field_fencingList,
                    noticeType = field_noticeType,
                    rectangle = field_rectangle,
                    expandedFenceList = field_expandedFenceList,
                    targetParkingFenceList = field_targetParkingFenceList,
                    targetParkingPoint = field_targetParkingPoint,
                    title = field_title,
                    content = field_content,
                    isPenalty = field_isPenalty
            )
        }
    }
}
