/*
 * Holds a payment id, a title and a fee, and maps them to and from one JSON object with Jackson's
 * streaming API. The companion's parse reads the object field by field, and serializeFields writes
 * the three fields without braces, so the caller must open and close the object.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class MocarDepositAndReturnPayId(
    val payId: String,
    val title: String,
    val totalFee: Double
) : Serializable {

    companion object : f<MocarDepositAndReturnPayId>() {

        /**
         * One shared instance, returned for input that is not an object and used as the nested
         * default by the response wrapper.
         */
        private val empty = MocarDepositAndReturnPayId("", "", 0.0)

        override fun getEmpty(): MocarDepositAndReturnPayId = empty

        override fun parse(jp: JsonParser): MocarDepositAndReturnPayId {
            // Anything else, including JSON null, gives the empty value; skipChildren passes over
            // a whole array so the caller's parser stays in step.
            if (JsonToken.START_OBJECT != jp.currentToken) {
                jp.skipChildren()
                return getEmpty()
            }
            var payId = ""
            var title = ""
            var totalFee = 0.0
            while (JsonToken.END_OBJECT != jp.nextToken()) {
                val fieldName = jp.currentName
                // Moves from the field name to its value. A missing field keeps its default, and a
                // repeated field keeps its last value.
                jp.nextToken()
                when (fieldName) {
                    "payId" -> payId = jp.getValueAsString("")
                    "title" -> title = jp.getValueAsString("")
                    "totalFee" -> totalFee = jp.valueAsDouble
                    else -> e.a.a(fieldName, MocarDepositAndReturnPayId)
                }
                // Passes over a nested object or array, so the next nextToken lands on the
                // following field name.
                jp.skipChildren()
            }
            // For example, {"payId":"p1","totalFee":"9.5"} gives ("p1", "", 9.5), because
            // valueAsDouble also parses numeric strings.
            return MocarDepositAndReturnPayId(payId, title, totalFee)
        }

        override fun serializeFields(t: MocarDepositAndReturnPayId, jg: JsonGenerator) {
            jg.writeStringField("payId", t.payId)
            jg.writeStringField("title", t.title)
            jg.writeNumberField("totalFee", t.totalFee)
        }

    }

}
