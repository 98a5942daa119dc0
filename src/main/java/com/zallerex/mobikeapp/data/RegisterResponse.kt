/*
 * Wraps a RegisterInfo under the JSON key object and converts it with Jackson. It follows the same
 * parse and serializeFields pattern as RegisterInfo, whose companion handles the nested value in
 * both directions.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class RegisterResponse(
        val data: RegisterInfo
        ) : Serializable {

    companion object : f<RegisterResponse>() {

        @JvmField val empty = RegisterResponse(
                RegisterInfo.getEmpty()
        )

        override fun getEmpty(): RegisterResponse {
            return empty
        }

        override fun parse(jp: JsonParser): RegisterResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            // A response with no object key yields RegisterInfo's shared empty record rather than
            // null.
            var data = RegisterInfo.getEmpty()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "object" -> data = RegisterInfo.parse(jp)
                    else -> e.a(fieldName, RegisterResponse.Companion)
                }
                // RegisterInfo.parse returns while on the nested closing brace, so skipChildren
                // does nothing there. It only steps over an object or array found under another
                // key.
                jp.skipChildren()
            }
            return RegisterResponse(data)
        }

        override fun serializeFields(t: RegisterResponse, jg: JsonGenerator) {
            jg.writeFieldName("object")
            RegisterInfo.serialize(t.data, jg, true)
        }

    } // companion

} // class
