/*
 * Converts a paged JSON object of recommended lines to and from an immutable value with Jackson's
 * streaming API. parse reads pageNo, pageSize and lineList, and hands the list to
 * MiniBusRecommendLineList's array adapter. serializeFields writes the same three keys, so its
 * output can be parsed back.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class MiniBusRecommendLine(@JvmField val pageNo: Int,
                                @JvmField val pageSize: Int,
                                @JvmField val lineList: List<MiniBusRecommendLineList>): Serializable{
    companion object: f<MiniBusRecommendLine>() {
        /**
         * Shared instance for input that is not an object; it has zero paging and no lines.
         */
        private val empty: MiniBusRecommendLine = MiniBusRecommendLine(0, 0, listOf())

        override fun getEmpty(): MiniBusRecommendLine {
            return empty
        }

        override fun parse(jp: JsonParser): MiniBusRecommendLine {
            // The caller must have the parser on the value's first token. For an array or object
            // that is not an object, skipChildren consumes all of it, so the caller's stream stays
            // aligned.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }

            var pageNo: Int = 0
            var pageSize: Int = 0
            var lineList: List<MiniBusRecommendLineList> = listOf()

            // Each pass first reaches a FIELD_NAME, then the inner nextToken moves to its value. A
            // repeated key overwrites the earlier value, and absent keys keep their zero or empty
            // defaults.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "pageNo" -> pageNo = jp.intValue
                    "pageSize" -> pageSize = jp.intValue
                    "lineList" -> lineList = MiniBusRecommendLineList.arrayAdapter().parse(jp)
                    else -> e.a(fieldName, MiniBusRecommendLine)
                }
                // Does nothing on scalars or closing tokens. If a branch left the parser on an
                // opening token, it skips that whole nested value.
                jp.skipChildren()
            }

            return MiniBusRecommendLine(pageNo, pageSize, lineList)
        }

        override fun serializeFields(t: MiniBusRecommendLine, jg: JsonGenerator) {
            with(jg) {
                writeNumberField("pageNo", t.pageNo)
                writeNumberField("pageSize", t.pageSize)
                writeFieldName("lineList")
                MiniBusRecommendLineList.arrayAdapter().serialize(t.lineList, jg, true)
            }
        }
    }
}
