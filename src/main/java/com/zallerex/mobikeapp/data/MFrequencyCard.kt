/*
 * Describes a card by id, city code, riding count, money amount, status and two timestamps, and
 * maps it to and from a flat JSON object through Jackson streaming calls. parse and
 * serializeFields share the same seven keys and types. Once the fields are wrapped in an object,
 * the output can be read back by parse field for field.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MFrequencyCard(
    @JvmField val id: Int,
    @JvmField val cityCode: String,
    @JvmField val ridingCount: Int,
    @JvmField val cardMoney: Int,
    @JvmField val status: Int,
    @JvmField val createTime: Long,
    @JvmField val updateTime: Long
) : Serializable {
    companion object : f<MFrequencyCard>() {
        override fun getEmpty() = empty
        /**
         * Fallback returned for non-object input. Its zeros and empty city code match parse's
         * starting values.
         */
        @JvmField val empty = MFrequencyCard(0, "", 0, 0, 0, 0, 0)

        override fun parse(jp: JsonParser): MFrequencyCard {
            var id: Int = 0
            var cityCode: String = ""
            var ridingCount: Int = 0
            var cardMoney: Int = 0
            var status: Int = 0
            // Timestamps are held as Long and read with valueAsLong rather than valueAsInt.
            var createTime: Long = 0
            var updateTime: Long = 0

            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            while ((jp.nextToken()) != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                when (fieldName) {

                    "id" -> id = jp.valueAsInt
                    "cityCode" -> cityCode = jp.getValueAsString("")
                    "ridingCount" -> ridingCount = jp.valueAsInt
                    "cardMoney" -> cardMoney = jp.valueAsInt
                    "status" -> status = jp.valueAsInt
                    "createTime" -> createTime = jp.valueAsLong
                    "updateTime" -> updateTime = jp.valueAsLong
                    else -> e.a.a(fieldName, Companion)

                }

                jp.skipChildren()
            }

            return MFrequencyCard(
                id,
                cityCode,
                ridingCount,
                cardMoney,
                status,
                createTime,
                updateTime

            )

        }

        /**
         * Writes only name-value pairs with no enclosing braces, so the generator must already be
         * inside an object opened by the caller. Jackson rejects field names written elsewhere.
         */
        override fun serializeFields(t: MFrequencyCard, jg: JsonGenerator) {
            jg.writeNumberField("id", t.id)
            jg.writeStringField("cityCode", t.cityCode)
            jg.writeNumberField("ridingCount", t.ridingCount)
            jg.writeNumberField("cardMoney", t.cardMoney)
            jg.writeNumberField("status", t.status)
            jg.writeNumberField("createTime", t.createTime)
            jg.writeNumberField("updateTime", t.updateTime)
        }
    }
}
