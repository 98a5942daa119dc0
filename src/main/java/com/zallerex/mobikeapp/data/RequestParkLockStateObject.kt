/*
 * Holds the single integer status of a park lock request and converts it to and from a JSON object
 * keyed status using Jackson. parse returns the shared empty instance, with status 0, for any
 * value that isn't an object.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class RequestParkLockStateObject(
        val status: Int
        ) : Serializable {

    companion object : f<RequestParkLockStateObject>() {

        @JvmField val empty = RequestParkLockStateObject(
                0
        )

        override fun getEmpty(): RequestParkLockStateObject {
            return empty
        }

        override fun parse(jp: JsonParser): RequestParkLockStateObject {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            // status stays 0 when the key is absent. valueAsInt also gives 0 for a JSON null or a
            // non-numeric string, so a missing status and a status of 0 look the same.
            var status = 0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "status" -> status = jp.valueAsInt
                    else -> e.a(fieldName, RequestParkLockStateObject.Companion)
                }
                jp.skipChildren()
            }
            return RequestParkLockStateObject(status)
        }

        override fun serializeFields(t: RequestParkLockStateObject, jg: JsonGenerator) {
            jg.writeNumberField("status", t.status)
        }

    } // companion

} // class
