/*
 * Reads the response envelope whose "data" member holds a MiniBusRecommendLine and keeps it as
 * nearBy. Parsing and writing are delegated to MiniBusRecommendLine's companion.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class MiniBusRecommendLineResponse(@JvmField val nearBy: MiniBusRecommendLine): Serializable{

    companion object: f<MiniBusRecommendLineResponse>(){
        /**
         * Reuses MiniBusRecommendLine's shared empty value rather than building a new one.
         */
        private val empty = MiniBusRecommendLineResponse(MiniBusRecommendLine.getEmpty())

        override fun getEmpty(): MiniBusRecommendLineResponse{
            return empty
        }

        override fun parse(jp: JsonParser): MiniBusRecommendLineResponse{
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }

            // If the envelope has no "data" key, this empty page is returned.
            var nearBy = MiniBusRecommendLine.getEmpty()

            while (jp.nextToken()!= JsonToken.END_OBJECT){
                val fieldName = jp.currentName
                jp.nextToken()
                // Only "data" is kept; every other envelope key leaves nearBy unchanged.
                when(fieldName){
                    "data" -> nearBy = MiniBusRecommendLine.parse(jp)
                    else -> e.a(fieldName, MiniBusRecommendLineResponse)
                }
                jp.skipChildren()
            }

            return MiniBusRecommendLineResponse(nearBy)
        }

        override fun serializeFields(t: MiniBusRecommendLineResponse, jg: JsonGenerator){
            with(jg){
                // The property is named nearBy but is written under "data", the key parse reads,
                // so output parses back.
                writeFieldName("data")
                MiniBusRecommendLine.serialize(t.nearBy, jg, true)
            }
        }
    }
}
