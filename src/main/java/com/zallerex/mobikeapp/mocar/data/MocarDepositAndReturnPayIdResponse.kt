/*
 * Wraps one payment record under the key "data" and reuses that record's companion to read and
 * write it. parse hands the parser to the nested parse while it sits on the value's start token,
 * and it falls back to the nested empty record when "data" is missing or is not an object.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class MocarDepositAndReturnPayIdResponse(
    val data: MocarDepositAndReturnPayId
) : Serializable {

    companion object : f<MocarDepositAndReturnPayIdResponse>() {

        private val empty = MocarDepositAndReturnPayIdResponse(MocarDepositAndReturnPayId.getEmpty())

        override fun getEmpty(): MocarDepositAndReturnPayIdResponse = empty

        override fun parse(jp: JsonParser): MocarDepositAndReturnPayIdResponse {
            // A non-object top level, JSON null for example, gives the shared empty response, not
            // an error.
            if (JsonToken.START_OBJECT != jp.currentToken) {
                jp.skipChildren()
                return getEmpty()
            }
            var data = MocarDepositAndReturnPayId.getEmpty()
            while (JsonToken.END_OBJECT != jp.nextToken()) {
                val fieldName = jp.currentName
                // The nested parse expects the parser on the value's first token, so this step
                // must come before the call.
                jp.nextToken()
                when (fieldName) {
                    "data" -> data = MocarDepositAndReturnPayId.parse(jp)
                    else -> e.a.a(fieldName, MocarDepositAndReturnPayIdResponse)
                }
                // After a successful nested parse the parser is on the inner END_OBJECT, so this
                // does nothing. After an array value it skips the whole array.
                jp.skipChildren()
            }
            return MocarDepositAndReturnPayIdResponse(data)
        }

        override fun serializeFields(t: MocarDepositAndReturnPayIdResponse, jg: JsonGenerator) {
            // The name has to be written before the nested call writes this field's value.
            jg.writeFieldName("data")
            MocarDepositAndReturnPayId.serialize(t.data, jg, true)
        }

    }

}
