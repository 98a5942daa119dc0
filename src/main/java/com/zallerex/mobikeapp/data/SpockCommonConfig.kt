/*
 * Holds six display strings, as title and text pairs, and converts them to and from JSON through a
 * companion object extending f. parse walks one JSON object token by token with Jackson, fills
 * each known field and leaves any absent field as an empty string. serializeFields writes the same
 * six names back as string fields.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class SpockCommonConfig(
    val tempStopLockWarnTitle:String,
    val tempStopLockWarnDesc:String,
    val tempStopUnLockWarnTitle:String,
    val tempStopUnLockWarnDesc:String,
    val tempTipsTitle:String,
    val tempTipsContent:String
):Serializable{
    companion object:f<SpockCommonConfig>() {
        override fun getEmpty() = empty
        @JvmField val empty = SpockCommonConfig("", "", "", "", "", "")

        override fun parse(jp: JsonParser): SpockCommonConfig {
            // The parser must sit on the value's first token. A null, array or scalar is skipped
            // whole, and the shared empty instance is returned.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var tempStopLockWarnTitle = ""
            var tempStopLockWarnDesc = ""
            var tempStopUnLockWarnTitle = ""
            var tempStopUnLockWarnDesc = ""
            var tempTipsTitle = ""
            var tempTipsContent = ""
            // Each pass lands on a field name or on the closing brace. A key that appears twice
            // keeps its last value.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // This moves from the name to its value. A number or boolean becomes its text,
                // while a null, object or array gives the "" default.
                jp.nextToken()
                when (fieldName) {
                    "tempStopLockWarnTitle" -> tempStopLockWarnTitle = jp.getValueAsString("")
                    "tempStopLockWarnDesc" -> tempStopLockWarnDesc = jp.getValueAsString("")
                    "tempStopUnLockWarnTitle" -> tempStopUnLockWarnTitle = jp.getValueAsString("")
                    "tempStopUnLockWarnDesc" -> tempStopUnLockWarnDesc = jp.getValueAsString("")
                    "tempTipsTitle" -> tempTipsTitle = jp.getValueAsString("")
                    "tempTipsContent" -> tempTipsContent = jp.getValueAsString("")
                    // hand unknown fields to the library's handler
                    else -> e.a(fieldName, SpockCommonConfig)
                }
                // skip whatever nested content the value still has
                jp.skipChildren()
            }
            return SpockCommonConfig(tempStopLockWarnTitle, tempStopLockWarnDesc, tempStopUnLockWarnTitle,
                    tempStopUnLockWarnDesc, tempTipsTitle, tempTipsContent)
        }

        /**
         * This writes no braces of its own, so the caller must open and close the JSON object
         * around this call.
         */
        override fun serializeFields(t: SpockCommonConfig, jg: JsonGenerator) {
            jg.writeStringField("tempStopLockWarnTitle", t.tempStopLockWarnTitle)
            jg.writeStringField("tempStopLockWarnDesc", t.tempStopLockWarnDesc)
            jg.writeStringField("tempStopUnLockWarnTitle", t.tempStopUnLockWarnTitle)
            jg.writeStringField("tempStopUnLockWarnDesc", t.tempStopUnLockWarnDesc)
            jg.writeStringField("tempTipsTitle", t.tempTipsTitle)
            jg.writeStringField("tempTipsContent", t.tempTipsContent)
        }
    }
}
