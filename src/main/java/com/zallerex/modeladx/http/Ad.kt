/*
 * Ad holds one ad's content, flags and tracking URL lists, and its companion turns it to and from
 * JSON with a streaming Jackson parser and generator. parse reads a single JSON object field by
 * field into local defaults and builds the Ad at the end, so fields the JSON omits stay empty
 * strings, false or empty lists. serializeFields writes every field back under the names that
 * parse matches. A shared all-default instance stands in for input that is not an object.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.d
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class Ad(
        val isApp: Boolean,
        val slotId: String,
        val adId: String,
        val adMark: String,
        val picUrl: String,
        val feedback: String,
        val landingPage: String,
        val landingUrl: String,
        val openExternal: Boolean,
        val eventTrackingExposure: List<String>,
        val eventTrackingClick: List<String>,
        val eventTrackingDown: List<String>,
        val isAllowDeeplink: Boolean,
        val isAllowDownLoad: Boolean
) : Serializable {

    companion object : f<Ad>() {

        /**
         * Returned by getEmpty and by parse for non-object input; it can be shared because its
         * lists are empty and its fields are vals.
         */
        private val empty: Ad = Ad(false, "", "", "", "", "", "", "", false,
                emptyList(), emptyList(), emptyList(), false, false)
        override fun getEmpty(): Ad = empty

        override fun parse(jp: JsonParser): Ad {
            // anything but an object yields the empty ad
            if (jp.currentToken != JsonToken.START_OBJECT) {
                // If the value is an array, skipChildren moves to its closing token so the caller
                // can go on; for a scalar it does nothing.
                jp.skipChildren()
                return empty
            }
            var eventTrackingExposure: List<String> = emptyList()
            var eventTrackingClick: List<String> = emptyList()
            var eventTrackingDown: List<String> = emptyList()
            var slotId = ""
            var adId = ""
            var adMark = ""
            var picUrl = ""
            var feedback = ""
            var landingPage = ""
            var landingUrl = ""
            var isApp = false
            var openExternal = false
            var isAllowDeeplink = false
            var isAllowDownLoad = false
            // Each pass starts on a field name and ends after its value; the loop stops at the
            // object's closing brace.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves from the field name onto its value, which the branches below read.
                jp.nextToken()
                // String fields fall back to "" when the value is null or a structure, and
                // valueAsBoolean yields false for values it cannot coerce. For example,
                // {"adId":"7","isApp":1} gives adId "7", isApp true and defaults for the rest.
                when (fieldName) {
                    "adMark" -> adMark = jp.getValueAsString("")
                    "picUrl" -> picUrl = jp.getValueAsString("")
                    "slotId" -> slotId = jp.getValueAsString("")
                    "isAllowDeeplink" -> isAllowDeeplink = jp.valueAsBoolean
                    "feedback" -> feedback = jp.getValueAsString("")
                    "eventTrackingDown" -> eventTrackingDown = d.h().arrayAdapter().parse(jp) as List<String>
                    "adId" -> adId = jp.getValueAsString("")
                    "isApp" -> isApp = jp.valueAsBoolean
                    "landingPage" -> landingPage = jp.getValueAsString("")
                    "isAllowDownLoad" -> isAllowDownLoad = jp.valueAsBoolean
                    "openExternal" -> openExternal = jp.valueAsBoolean
                    "eventTrackingExposure" -> eventTrackingExposure = d.h().arrayAdapter().parse(jp) as List<String>
                    "landingUrl" -> landingUrl = jp.getValueAsString("")
                    "eventTrackingClick" -> eventTrackingClick = d.h().arrayAdapter().parse(jp) as List<String>
                    else -> e.a(fieldName, Ad)
                }
                // For an object or array value, this moves the parser to its closing token, so the
                // next nextToken reaches the following field name.
                jp.skipChildren()
            }
            // A field repeated in the JSON keeps its last value, since each branch overwrites the
            // local.
            return Ad(isApp, slotId, adId, adMark, picUrl, feedback, landingPage, landingUrl, openExternal,
                    eventTrackingExposure, eventTrackingClick, eventTrackingDown, isAllowDeeplink, isAllowDownLoad)
        }

        /**
         * Writes only the fields, with no object start or end tokens.
         */
        protected override fun serializeFields(value: Ad, jgen: JsonGenerator) {
            jgen.writeBooleanField("isApp", value.isApp)
            jgen.writeStringField("slotId", value.slotId)
            jgen.writeStringField("adId", value.adId)
            jgen.writeStringField("adMark", value.adMark)
            jgen.writeStringField("picUrl", value.picUrl)
            jgen.writeStringField("feedback", value.feedback)
            jgen.writeStringField("landingPage", value.landingPage)
            jgen.writeStringField("landingUrl", value.landingUrl)
            jgen.writeBooleanField("openExternal", value.openExternal)
            // Each list is written as its field name followed by the adapter's output for the
            // value.
            jgen.writeFieldName("eventTrackingExposure")
            d.h().arrayAdapter().serialize(value.eventTrackingExposure, jgen, true)
            jgen.writeFieldName("eventTrackingClick")
            d.h().arrayAdapter().serialize(value.eventTrackingClick, jgen, true)
            jgen.writeFieldName("eventTrackingDown")
            d.h().arrayAdapter().serialize(value.eventTrackingDown, jgen, true)
            jgen.writeBooleanField("isAllowDeeplink", value.isAllowDeeplink)
            jgen.writeBooleanField("isAllowDownLoad", value.isAllowDownLoad)
        }
    }
}
