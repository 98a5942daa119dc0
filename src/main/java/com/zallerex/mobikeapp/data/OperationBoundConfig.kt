/*
 * Describes an operation area as a polygon of Location points with two colors, read from and
 * written to JSON by a companion that extends f. parse reads "operationBound" through
 * doubleArrayToLocation.arrayAdapter() and both colors through colorStringToColorInt.
 * serializeFields writes the same three keys with the same adapters, so its output parses back to
 * an equal value.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.zallerex.infrastructure.location.Location
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.IOException
import java.io.Serializable

data class OperationBoundConfig(
        // 运营区域多边形polygon的每个点坐标
        val points: List<Location>,
        // 运营区域边界线的颜色
        val boundColor: Int,
        val fillColor: Int
) : Serializable {

    companion object : f<OperationBoundConfig>() {
        override fun getEmpty() = empty

        /**
         * Both colors are 0 and there are no points. parse starts from these same values, so a
         * missing key leaves 0 or an empty list.
         */
        @JvmField val empty = OperationBoundConfig(emptyList(), 0, 0)

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): OperationBoundConfig {
            // anything but an object is skipped and read as the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var points: List<Location> = emptyList()
            var boundColor = 0
            var fillColor = 0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "operationBound" -> points = doubleArrayToLocation.arrayAdapter().parse(jp)
                    "boundColor" -> boundColor = colorStringToColorInt.parse(jp)
                    "fillColor" -> fillColor = colorStringToColorInt.parse(jp)
                    else -> e.a(fieldName, OperationBoundConfig)
                }
                // Moves past any object or array still open here, for example the value of an
                // unknown key after e.a is called. The loop then resumes at the next field name
                // instead of reading nested keys as this object's own.
                jp.skipChildren()
            }
            return OperationBoundConfig(points, boundColor, fillColor)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: OperationBoundConfig, jg: JsonGenerator) {
            jg.writeFieldName("operationBound")
            doubleArrayToLocation.arrayAdapter().serialize(t.points, jg, true)
            jg.writeFieldName("boundColor")
            colorStringToColorInt.serialize(t.boundColor, jg, true)
            jg.writeFieldName("fillColor")
            colorStringToColorInt.serialize(t.fillColor, jg, true)
        }
    }
}
