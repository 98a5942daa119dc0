/*
 * Reads and writes SellingListData as a JSON object with Jackson's streaming API. parse walks the
 * tokens field by field into locals and builds the instance at END_OBJECT. serializeFields emits
 * the three fields in declaration order and hands autoReNew and cards to their own companions.
 * Absent fields keep the same defaults that make up empty.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class SellingListData(
    @JvmField val isAutoReNew: Int,
    @JvmField val autoReNew: AutoReNew,
    @JvmField val cards: List<MonthlyCard>
): Serializable{
    companion object:f<SellingListData>(){
        override fun getEmpty() = empty
        @JvmField val empty: SellingListData = SellingListData(0, AutoReNew.empty, emptyList())

        override fun serializeFields(t: SellingListData, jg: JsonGenerator) {
            jg.writeNumberField("isAutoReNew", t.isAutoReNew)
            jg.writeFieldName("autoReNew")
            AutoReNew.serialize(t.autoReNew, jg, true)
            jg.writeFieldName("cards")
            MonthlyCard.nullAdapter().arrayAdapter().serialize(t.cards, jg, true)
        }
        override fun parse(jp: JsonParser): SellingListData{
            // Any non-object value, such as null or an array, is skipped whole and mapped to
            // empty.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            } else {
                var isAutoReNew : Int = 0
                var autoReNew: AutoReNew = AutoReNew.empty
                var cards: List<MonthlyCard> = emptyList()
                while (true) {
                    if (jp.nextToken() != JsonToken.END_OBJECT) {
                        val fieldName = jp.currentName
                        jp.nextToken()
                        when (fieldName) {
                            "autoReNew" -> {
                                autoReNew = AutoReNew.parse(jp)
                            }
                            "cards" -> {
                                cards = MonthlyCard.nullAdapter().arrayAdapter().parse(jp)
                            }
                            "isAutoReNew" -> {
                                isAutoReNew = jp.valueAsInt
                            }
                            else -> {e.a(fieldName, this)}
                        }
                        // After a nested parse the cursor already sits on the END token, so this
                        // does nothing. An object given for isAutoReNew, or an unknown field with
                        // a nested value, is stepped over here so that the next nextToken lands on
                        // a field name.
                        jp.skipChildren()
                        continue
                    }
                    return SellingListData(isAutoReNew, autoReNew, cards)
                }
            }
        }
    }

}
