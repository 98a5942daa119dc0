/*
 * Describes a prize with a numeric type and amount, several optional text and link fields and a
 * RecordInfo. It maps the prize to and from JSON whose keys differ from the property names.
 * Parsing walks the object field by field with the same token loop as the response types, starting
 * from 0, null and RecordInfo.empty. Serializing writes the JSON names back, and each nested or
 * nullable value passes through its own adapter in both directions.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.d
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class UnlockTreasurePrizeInfo(val type: Int,
                                   val icon: String?,
                                   val stickerName: String?,
                                   val couponName: String?,
                                   val cash: Int,
                                   val dialogUrl: String?,
                                   val subTitle: String?,
                                   val detailUrl: String?,
                                   val recordInfo: RecordInfo
) : Serializable {

    companion object : f<UnlockTreasurePrizeInfo>() {

        /**
         * Matches what parse builds from an empty object {}: zero for both numbers, null for every
         * string and RecordInfo.empty, so a reply with no prize fields equals this shared
         * instance.
         */
        private val emptyInfo = UnlockTreasurePrizeInfo(0,null, null, null, 0, null, null, null, RecordInfo.empty )

        override fun getEmpty(): UnlockTreasurePrizeInfo
                 = emptyInfo

        override fun parse(jp: JsonParser): UnlockTreasurePrizeInfo {
            // A non-object value, such as JSON null or an array, is skipped whole and gives the
            // shared empty prize instead of a partly filled one.
            if (jp.currentToken !== JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var type = 0
            var icon: String? = null
            var stickerName: String? = null
            var couponName: String? = null
            var cash = 0
            var dialogUrl: String? = null
            var subTitle: String? = null
            var detailUrl: String? = null
            var recordInfo = RecordInfo.empty

            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName

                jp.nextToken()

                // Keys are the JSON names, not the property names: "logo" fills icon, "prizeName"
                // fills stickerName, "amount" fills cash and "prizeLink" fills dialogUrl.
                // jp.valueAsInt turns a JSON null or non-numeric value into 0.
                when (fieldName) {
                    "type" -> type = jp.valueAsInt
                    "logo" -> icon = nullOrNonEmptyString.parse(jp)
                    "prizeName" -> stickerName = d.h().nullAdapter().parse(jp)
                    "couponName" -> couponName = d.h().nullAdapter().parse(jp)
                    "amount" -> cash = jp.valueAsInt
                    "prizeLink" -> dialogUrl = nullOrNonEmptyString.parse(jp)
                    "subTitle" -> subTitle = nullOrNonEmptyString.parse(jp)
                    "detailUrl" -> detailUrl = nullOrNonEmptyString.parse(jp)
                    "recordInfo" -> recordInfo = RecordInfo.Companion.parse(jp)
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()

            }

            return UnlockTreasurePrizeInfo(type, icon, stickerName, couponName, cash, dialogUrl, subTitle, detailUrl, recordInfo)

        }

        override fun serializeFields(t: UnlockTreasurePrizeInfo, jg: JsonGenerator) {
            // type and amount are written even when they are 0, so a parsed default comes back as
            // the same number.
            jg.writeNumberField("type", t.type)

            jg.writeFieldName("logo")
            nullOrNonEmptyString.serialize(t.icon, jg, true)

            // TODO this will not serialize the null value
            if (t.stickerName!= null) {
                jg.writeFieldName("prizeName")
                d.h().serialize(t.stickerName, jg,true)
            }

            if (t.couponName != null) {
                jg.writeFieldName("couponName")
                d.h().serialize(t.couponName, jg,true)
            }

            jg.writeNumberField("amount", t.cash)

            jg.writeFieldName("prizeLink")
            nullOrNonEmptyString.serialize(t.dialogUrl, jg, true)

            jg.writeFieldName("subTitle")
            nullOrNonEmptyString.serialize(t.subTitle, jg, true)

            jg.writeFieldName("detailUrl")
            nullOrNonEmptyString.serialize(t.detailUrl, jg, true)

            // RecordInfo goes last through its own companion, mirroring the "recordInfo" branch in
            // parse, so a nested record survives the round trip.
            jg.writeFieldName("recordInfo")
            RecordInfo.Companion.serialize(t.recordInfo, jg, true)

        }
    }
}
