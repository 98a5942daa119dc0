package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * Absent keys parse as zero or an empty string, so zero is not proof the server sent zero.
 */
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
        /**
         * All-zero instance used for non-object input; its id of 0 cannot be told apart from a
         * real card with id 0.
         */
        override val empty = MFrequencyCard(0, "", 0, 0, 0, 0, 0)

        override fun parse(jp: JsonParser): MFrequencyCard {
            var id: Int = 0
            var cityCode: String = ""
            var ridingCount: Int = 0
            var cardMoney: Int = 0
            var status: Int = 0
            var createTime: Long = 0
            var updateTime: Long = 0

            // Non-object input returns the shared empty card, never null.
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }

            while ((jp.f()) != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()

                // Unknown keys go to the library hook instead of throwing.
                when (fieldName) {

                    "id" -> id = jp.K()
                    "cityCode" -> cityCode = jp.a("")
                    "ridingCount" -> ridingCount = jp.K()
                    "cardMoney" -> cardMoney = jp.K()
                    "status" -> status = jp.K()
                    "createTime" -> createTime = jp.L()
                    "updateTime" -> updateTime = jp.L()
                    else -> e.a.a(fieldName, Companion)

                }

                jp.j()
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
         * Key names must match parse for round-tripping.
         */
        override fun serializeFields(t: MFrequencyCard, jg: JsonGenerator) {
            jg.a("id", t.id)
            jg.a("cityCode", t.cityCode)
            jg.a("ridingCount", t.ridingCount)
            jg.a("cardMoney", t.cardMoney)
            jg.a("status", t.status)
            jg.a("createTime", t.createTime)
            jg.a("updateTime", t.updateTime)
        }
    }
}
