/*
 * Holds four protocol strings and maps them to and from a JSON object with Jackson. parse fills
 * string locals from matching keys and builds one instance at the end. serializeFields writes the
 * same four keys in declaration order. Input that is not an object becomes the shared empty
 * instance, whose fields are all empty strings.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class EBikeProtocolModel(val popProtocolUrl: String,
                              val unlockProtocolUrl: String,
                              val unlockProtocolTitle: String,
                              val unlockProtocolId: String) : Serializable {
    
    companion object : f<EBikeProtocolModel>() {
        override fun getEmpty() = empty
        @JvmField val empty: EBikeProtocolModel = EBikeProtocolModel("", "", "", "")
        override fun parse(jp: JsonParser): EBikeProtocolModel {
            // Null, scalar or array input returns empty rather than throwing. For an array,
            // skipChildren first moves past its contents so the parser is left at the end of the
            // value.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return EBikeProtocolModel.empty
            }
            
            var popProtocolUrl: String          = ""
            var unlockProtocolUrl: String       = ""
            var unlockProtocolTitle: String     = ""
            var unlockProtocolId: String        = ""
            
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val jn = jp.currentName
                jp.nextToken()
                // Every value is read with getValueAsString(""), so a null, object or array value
                // becomes "", while a number or boolean becomes its text form. Any other key is
                // passed to e.a along with this companion.
                when (jn) {
                    "popProtocolUrl"        -> popProtocolUrl        = jp.getValueAsString("")
                    "unlockProtocolUrl"     -> unlockProtocolUrl     = jp.getValueAsString("")
                    "unlockProtocolTitle"   -> unlockProtocolTitle   = jp.getValueAsString("")
                    "unlockProtocolId"      -> unlockProtocolId      = jp.getValueAsString("")
                    else -> e.a(jn, this@Companion)
                }
                jp.skipChildren()
            }
            
            return EBikeProtocolModel(popProtocolUrl, unlockProtocolUrl, unlockProtocolTitle, unlockProtocolId)
        }
        
        /**
         * Writes all four entries, empty strings included, under the same keys parse accepts. The
         * enclosing object is not started or ended here.
         */
        override fun serializeFields(t: EBikeProtocolModel, jg: JsonGenerator) {
            jg.writeStringField("popProtocolUrl",        t.popProtocolUrl)
            jg.writeStringField("unlockProtocolUrl",     t.unlockProtocolUrl)
            jg.writeStringField("unlockProtocolTitle",   t.unlockProtocolTitle)
            jg.writeStringField("unlockProtocolId",      t.unlockProtocolId)
        }
    }
    
}
