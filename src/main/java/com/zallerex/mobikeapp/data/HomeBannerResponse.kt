/*
 * Unwraps the banner response envelope. Parse reads the single "data" key by delegating to
 * HomeBannerInfo's parser, and serializeFields nests that banner back under "data".
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class HomeBannerResponse(
    val data: HomeBannerInfo
) : Serializable {

    companion object : f<HomeBannerResponse>() {
        /**
         * Built from HomeBannerInfo's empty instance, so an empty response carries the all-null
         * banner, never a null payload.
         */
        @JvmField val empty = HomeBannerResponse(HomeBannerInfo.getEmpty())

        override fun getEmpty() = empty

        override fun parse(jp: JsonParser): HomeBannerResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            // This default is kept when "data" is missing. A non-object "data" value also ends up
            // as the empty banner, since HomeBannerInfo.parse returns it.
            var data = HomeBannerInfo.getEmpty()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> data = HomeBannerInfo.parse(jp)
                    else -> e.a(fieldName, HomeBannerResponse)
                }
                // skip whatever is left of the current value
                jp.skipChildren()
            }
            return HomeBannerResponse(data)
        }

        override fun serializeFields(t: HomeBannerResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            HomeBannerInfo.serialize(t.data, jg, true)
        }
    }
}
