/*
 * Wraps a single MocarParkingDetail under a "data" key and reads or writes that envelope with
 * Jackson streaming. The inner object is delegated to MocarParkingDetail's own parseValue and
 * serialize.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class MocarParkingDetailResponse(
    val data: MocarParkingDetail
): Serializable{

    companion object : f<MocarParkingDetailResponse>() {

        override fun getEmpty(): MocarParkingDetailResponse {
            return empty
        }

        override fun parse(parser: JsonParser): MocarParkingDetailResponse {
            return parseValue(parser)
        }

        override fun serializeFields(t: MocarParkingDetailResponse, jg: JsonGenerator) {
            writeFields(t, jg)
        }

        /**
         * Built from the detail's shared empty value, so both an empty response and a missing
         * "data" key yield the zero-filled detail.
         */
        private val empty: MocarParkingDetailResponse = MocarParkingDetailResponse(
            MocarParkingDetail.defaultValue()
        )

        fun defaultValue(): MocarParkingDetailResponse {
            return this.empty
        }

        fun parseValue(jp: JsonParser): MocarParkingDetailResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return defaultValue()
            }

            var data: MocarParkingDetail = MocarParkingDetail.defaultValue()

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                when (fieldName) {
                    "data" -> data = MocarParkingDetail.parseValue(jp)
                    else -> e.a.a(fieldName, this)
                }

                jp.skipChildren()
            }

            return MocarParkingDetailResponse(data)
        }

        protected fun writeFields(t: MocarParkingDetailResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            MocarParkingDetail.serialize(t.data, jg, true)
        }
    }
}
