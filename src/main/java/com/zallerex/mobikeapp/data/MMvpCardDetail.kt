/*
 * Carries ride-card package counts, expiry days and banner and renewal flags, and maps them to and
 * from JSON field by field with Jackson's streaming parser and generator. serializeFields writes
 * nine number fields into an object the caller has already opened, and parse walks the tokens of
 * one object to rebuild the detail. Both sides use the same key names, so the fields written by
 * serializeFields read back into the same values, and keys parse does not know are passed to e.a
 * and then skipped.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class MMvpCardDetail(
    val packageCount: Int,// 已购车卡数量
    val packageRemainCount: Int,// 车卡模式剩余骑行次数
    val packageExpireDay: Int,// 车卡模式剩余有效期
    val packageExpireTime: Long,
    val alreadyUsedCount: Int,
    val firstExpireDay: Int,
    val secondExpireDay: Int,
    val showCardBanner: Int,
    val renewCard: Int
) : Serializable {
    companion object : f<MMvpCardDetail>() {
        override fun serializeFields(detail: MMvpCardDetail, jg: JsonGenerator) {
            jg.writeNumberField("packageCount", detail.packageCount)
            jg.writeNumberField("packageRemainCount", detail.packageRemainCount)
            jg.writeNumberField("packageExpireDay", detail.packageExpireDay)
            // This is the only Long field, and it is read back below with valueAsLong, so values
            // beyond the Int range survive.
            jg.writeNumberField("packageExpireTime", detail.packageExpireTime)
            jg.writeNumberField("alreadyUsedCount", detail.alreadyUsedCount)
            jg.writeNumberField("firstExpireDay", detail.firstExpireDay)
            jg.writeNumberField("secondExpireDay", detail.secondExpireDay)
            jg.writeNumberField("showCardBanner", detail.showCardBanner)
            jg.writeNumberField("renewCard", detail.renewCard)
        }

        /**
         * The nine zeros match the nine constructor parameters, and zero is also what parse leaves
         * in any field absent from the input.
         */
        private val emptyDetail = MMvpCardDetail(0, 0, 0, 0, 0, 0, 0, 0, 0)

        override fun getEmpty(): MMvpCardDetail
             = emptyDetail

        override fun parse(jp: JsonParser): MMvpCardDetail {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            // These are the defaults for absent keys; a key that appears twice keeps its last
            // value, since each branch simply reassigns.
            var packageCount = 0
            var packageRemainCount = 0
            var packageExpireDay = 0
            var packageExpireTime = 0L
            var alreadyUsedCount = 0
            var firstExpireDay = 0
            var secondExpireDay = 0
            var showCardBanner = 0
            var renewCard = 0

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // valueAsInt turns a numeric string into a number and anything unconvertible into
                // 0, e.g. "renewCard":"3" gives 3, while "renewCard":"yes" gives 0.
                when (fieldName) {
                    "packageCount" -> packageCount = jp.valueAsInt
                    "packageRemainCount" -> packageRemainCount = jp.valueAsInt
                    "packageExpireDay" -> packageExpireDay = jp.valueAsInt
                    "packageExpireTime" -> packageExpireTime = jp.valueAsLong
                    "alreadyUsedCount" -> alreadyUsedCount = jp.valueAsInt
                    "firstExpireDay" -> firstExpireDay = jp.valueAsInt
                    "secondExpireDay" -> secondExpireDay = jp.valueAsInt
                    "showCardBanner" -> showCardBanner = jp.valueAsInt
                    "renewCard" -> renewCard = jp.valueAsInt
                    else -> e.a(fieldName, this)
                }
                // Keeps the loop at this object's depth: a nested object or array value is passed
                // over whole, and a scalar is left as it is.
                jp.skipChildren()
            }

            // On return, the parser rests on this object's END_OBJECT, where a caller reading an
            // enclosing structure continues from.
            return MMvpCardDetail(
                packageCount,
                packageRemainCount,
                packageExpireDay,
                packageExpireTime,
                alreadyUsedCount,
                firstExpireDay,
                secondExpireDay,
                showCardBanner,
                renewCard
            )
        }
    }
}
