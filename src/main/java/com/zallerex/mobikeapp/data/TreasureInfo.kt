/*
 * Converts one sticker group, with its activity, stickers, collected indexes, prize and group
 * name, between JSON and TreasureInfo using Jackson's streaming API. parse hands nested values to
 * the companions of TreasureActivity, Sticker and TreasurePrize and their arrayAdapter helpers,
 * and serializeFields calls the same companions' serialize methods, so each nested type needs a
 * matching parse and serialize pair. Several JSON keys differ from the property names:
 * gatheredupUserNum, collectedStickerIndexs, stickerGroupName, stickerGroupLogo and precious.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.d
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class TreasureInfo(val activity: TreasureActivity,
                        val completedUsersCount: Int,
                        val collectedStickerIndexes: List<Int>,
                        val name: String,
                        val stickers: List<Sticker>,
                        val logo: String?,
                        val prize: TreasurePrize) : Serializable {

    // json deserialize
    companion object : f<TreasureInfo>() {
        override fun getEmpty() = empty
        /**
         * Every nested value is itself an empty default, so an entry built from a non-object holds
         * no null except logo.
         */
        @JvmField val empty: TreasureInfo = TreasureInfo(TreasureActivity.empty,
                0,
                emptyList(),
                "",
                emptyList(),
                null,
                TreasurePrize.empty)

        override fun parse(jp: JsonParser): TreasureInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return TreasureInfo.empty
            }
            // Each key left out of the JSON keeps these defaults; for example, a missing precious
            // key leaves prize as TreasurePrize.empty.
            var activity: TreasureActivity = TreasureActivity.empty
            var completedUsersCount = 0 // gatheredupUserNum
            var collectedStickerIndexes: List<Int> = emptyList()
            var name: String = ""
            var stickers: List<Sticker> = emptyList()
            var logo: String? = null
            var prize: TreasurePrize = TreasurePrize.empty

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                // stickerGroupName becomes "" when its value is null or not a scalar, and
                // gatheredupUserNum becomes 0 when it cannot be read as an int.
                when (fieldName) {
                    "activity" -> activity = TreasureActivity.parse(jp)
                    "gatheredupUserNum" -> completedUsersCount = jp.valueAsInt
                    "collectedStickerIndexs" -> collectedStickerIndexes = d.g().arrayAdapter().parse(jp)
                    "stickers" -> stickers = Sticker.arrayAdapter().parse(jp)
                    "stickerGroupLogo" -> logo = nullOrNonEmptyString.parse(jp)
                    "precious" -> prize = TreasurePrize.parse(jp)
                    "stickerGroupName" -> name = jp.getValueAsString("")
                    else -> e.a(fieldName, TreasureInfo)
                }

                // Keeps the loop on the next key after an unknown key's nested object or array.
                jp.skipChildren()
            }
            return TreasureInfo(activity, completedUsersCount, collectedStickerIndexes, name, stickers, logo, prize)
        }

        /**
         * The order of keys written here does not matter to parse, which matches them by name.
         */
        override fun serializeFields(t: TreasureInfo, jg: JsonGenerator) {
            jg.writeFieldName("activity")
            TreasureActivity.serialize(t.activity, jg, true)

            jg.writeNumberField("gatheredupUserNum", t.completedUsersCount)

            jg.writeFieldName("collectedStickerIndexs")
            d.g().arrayAdapter().serialize(t.collectedStickerIndexes, jg, true)

            jg.writeStringField("stickerGroupName", t.name)

            jg.writeFieldName("stickers")
            Sticker.arrayAdapter().serialize(t.stickers, jg, true)

            jg.writeFieldName("stickerGroupLogo")
            nullOrNonEmptyString.serialize(t.logo,jg,true)

            jg.writeFieldName("precious")
            TreasurePrize.serialize(t.prize, jg, true)
        }
    }
}
