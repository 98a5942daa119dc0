package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.JsonModelParser
import org.snailya.kotlinparsergenerator.UnknownFieldHandler

/**
 * Wraps a single integer status read from the "status" key; an absent key leaves it at 0.
 */
data class RequestParkLockStateObject(
        val status: Int
        ) : Serializable {

    companion object : JsonModelParser<RequestParkLockStateObject>() {

        private val empty = RequestParkLockStateObject(
                0
        )

        override fun getEmpty(): RequestParkLockStateObject {
            return empty
        }

        /**
         * Anything other than an object is skipped and mapped to the shared empty instance, so
         * status is 0 in that case too.
         */
        override fun parse(jp: JsonParser): RequestParkLockStateObject {
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return getEmpty()
            }
            var status = 0
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "status" -> status = jp.K()
                    else -> UnknownFieldHandler.onUnknownField(fieldName, RequestParkLockStateObject.Companion)
                }
                // Skips any children of the current value so that the next read is always a field
                // name or the closing brace.
                jp.j()
            }
            return RequestParkLockStateObject(status)
        }

        override fun serializeFields(t: RequestParkLockStateObject, jg: JsonGenerator) {
            jg.writeNumberField("status", t.status)
        }

    } // companion

} // class
