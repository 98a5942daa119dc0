/*
 * Wraps a FaultConfigInfo under a single "data" field and parses and writes it through
 * FaultConfigInfo's companion, so a response whose data is missing or not an object holds
 * FaultConfigInfo.empty.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class FaultConfigResponse(val data: FaultConfigInfo) : Serializable {

    companion object : f<FaultConfigResponse>() {
        override fun getEmpty() = empty

        @JvmField val empty = FaultConfigResponse(FaultConfigInfo.empty)

        override fun parse(jp: JsonParser): FaultConfigResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var data = FaultConfigInfo.empty
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> data = FaultConfigInfo.parse(jp)
                    else -> e.a(fieldName, this)
                }
                // After a value is read, skipChildren does nothing on a scalar or a closing token
                // but steps over a whole unknown object or array, so the next nextToken lands on a
                // field name.
                jp.skipChildren()
            }
            return FaultConfigResponse(data)
        }

        override fun serializeFields(t: FaultConfigResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")

            FaultConfigInfo.serialize(t.data, jg, true)
        }

    }

}
