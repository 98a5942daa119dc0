/*
 * Reads and writes a JSON object whose one known field, data, holds a BikeParkingResultInfo, using
 * Jackson's streaming parser and generator. parse walks the object's fields and hands data to
 * BikeParkingResultInfo.parse. serializeFields writes it back through
 * BikeParkingResultInfo.serialize. A missing or malformed body falls back to the shared empty
 * instance.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.IOException
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class BikeParkingResponse(
    @JvmField val data: BikeParkingResultInfo
) : Serializable {

    companion object : f<BikeParkingResponse>() {

        @JvmField val empty: BikeParkingResponse =
            BikeParkingResponse(BikeParkingResultInfo.getEmpty())

        override fun getEmpty(): BikeParkingResponse = empty

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): BikeParkingResponse {
            // A null, scalar or array token yields empty. skipChildren first consumes an array, so
            // the caller's parser stays in step.
            if (JsonToken.START_OBJECT != jp.currentToken) {
                jp.skipChildren()
                return empty
            }

            var data: BikeParkingResultInfo = BikeParkingResultInfo.getEmpty()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                when (fieldName) {
                    "data" -> data = BikeParkingResultInfo.parse(jp)
                    else -> e.a.a(fieldName, this)
                }

                // This does nothing after a nested parse, which stops on its own closing token.
                // For an unread object or array under an unknown name, it skips the whole subtree.
                jp.skipChildren()
            }

            return BikeParkingResponse(data)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: BikeParkingResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            BikeParkingResultInfo.serialize(t.data, jg, true)
        }


    }

}
